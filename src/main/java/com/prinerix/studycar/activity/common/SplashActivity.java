/*
 * Shows a splash screen for a short countdown while it starts repeated location updates, shows a
 * cached ad picture and fetches fresh ad pictures for later launches. GetMsgThread, started with 2
 * and the main-thread GetMsgHandler, updates the skip button's label and at the end calls
 * judgeToUI unless CLICK_FLAG is set. The skip button sets CLICK_FLAG, interrupts the thread and
 * navigates at once, and onDestroy also sets the flag so a late end message does nothing.
 * judgeToUI sends a logged-in user to TabHolder and anyone else to IDSelectActivity, finishing the
 * splash either way.
 */
package com.prinerix.studycar.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prinerix.studycar.R;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.thread.GetMsgThread;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.FileUtil;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.SaveInfoUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 闪屏界面
 */
public class SplashActivity extends BaseActivity {
    @Bind(R.id.imageView_splashActivity_Ads)
    ImageView imageViewAds;

    @Bind(R.id.button_splashActivity_Ads)
    Button buttonAds;

    private GetMsgThread getMsgThread;

    // 百度定位sdk// 声明一个百度定位的对象
    LocationClient mLocation = null;

    /**
     * 0 while automatic navigation can still happen; a manual skip or onDestroy sets it to 1 so
     * the countdown's end message cannot start a second screen.
     */
    private int CLICK_FLAG = 0; // 用于记录用户是否点击了进入按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started before the layout exists, which is possible because the handler runs on the main
        // looper: its messages can only be handled after this onCreate returns, by which time
        // buttonAds is bound.
        getMsgThread = new GetMsgThread(GetMsgHandler, 2);
        getMsgThread.start();
        super.onCreate(savedInstanceState);

        // 开启百度定位
        mLocation = new LocationClient(getApplicationContext());
        // 初始化定位参数
        initLocation();
        // 注册监听函数
        mLocation.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Appending a null city would produce the text "null", so the check below keeps
                // that text out of the shared ComParameter.LOCATION_CITY.
                StringBuffer sb = new StringBuffer(256);
                sb.append(bdLocation.getCity());
                // 没有城市的定位结果不覆盖当前城市
                if (bdLocation.getCity() != null) {
                    ComParameter.LOCATION_CITY = sb.toString();
                }
            }
        });
        // 启动定位函数
        mLocation.start();
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        //设置baner图片
        File imageFile = new File(ComParameter.CACHE_FILE_PATH, "adsImage");
        // getAdsInfo saves downloaded pictures under the name adsImage, so a picture fetched on an
        // earlier launch is shown here; when there is none, the bundled splash_bg is used.
        if (imageFile.exists()) {
            String strFilePath = imageFile.getAbsolutePath();
            imageViewAds.setImageBitmap(BitmapFactory.decodeFile(strFilePath));
        } else {
            imageViewAds.setImageResource(R.drawable.splash_bg);
        }

        getAdsInfo();

    }


    //获取广告信息
    private void getAdsInfo() {
        // maxnum=2 goes as a query parameter; each item of the reply's data array carries a
        // picture path that is appended to ComParameter.URL.
        String AdsURL = ComParameter.URL + "/ad/adlist.do" + "?maxnum=2";
        BaseRequest AdsRequest = new BaseRequest(BaseRequest.Method.GET, AdsURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (JsonUtils.isSuccessCode(s)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String picture = jsonArray.getJSONObject(i).getString("picture");
                            // A width and height of 0 make Volley decode the picture at full size,
                            // and RGB_565 uses two bytes per pixel. Every picture is saved under
                            // the same name, so a later one overwrites an earlier one. A failed
                            // download shows splash_bg instead.
                            ImageRequest imageRequest = new ImageRequest(ComParameter.URL + picture, new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    try {
                                        FileUtil.saveImageFile("adsImage", bitmap);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    imageViewAds.setImageResource(R.drawable.splash_bg);
                                }
                            });
                            // All pictures share the "imageRequest" tag, and addImageRequestQueue
                            // cancels pending requests with that tag before adding, so a picture
                            // request that is still pending is cancelled when the next one is
                            // queued.
                            StudyCarApplication.getInstance().addImageRequestQueue(imageRequest, "imageRequest");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            // A failed ad list request is ignored; the image chosen in onCreate stays on screen.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        StudyCarApplication.getInstance().addRequestQueue(AdsRequest, "AdsRequest");
    }

    /**
     * 判断是否登录过
     */
    private void judgeToUI() {
        // Reads the login cache file. Calling finish() after startActivity in both branches takes
        // the splash off the back stack.
        SaveInfoUtil saveInfoUtil = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheLoginFileName);
        // 登录过则直接跳转到TabHolder界面
        if (saveInfoUtil.isLogin()) {
            startActivity(new Intent(getApplicationContext(), TabHolder.class));
            finish();
        } else {
            startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            finish();
        }

    }

    // 界面销毁（如被重建）后停止定位，旧倒计时结束时也不再跳转
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CLICK_FLAG = 1;
        mLocation.stop();
    }

    // 闪屏期间不处理任何按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because super is not called, Activity's default key handling, including Back, is
        // skipped, and false reports the key as unhandled.
        return false;
    }


    /**
     * 方法描述：倒计时消息处理
     */
    public Handler GetMsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // BEGIN puts the remaining seconds from arg1 into the skip label. END navigates only
            // if the user has not skipped and the activity has not been destroyed, and it stops
            // location updates in either case.
            if (msg.what == ComParameter.GETVERIFICATON_BEGIN) {
                buttonAds.setText("直接进入(" + msg.arg1 + "秒)");
            } else if (msg.what == ComParameter.GETVERIFICATON_END) {
                if (CLICK_FLAG == 0) {
                    judgeToUI();
                }
                mLocation.stop();
            }
        }
    };


    /**
     * 点击直接进入
     */
    @OnClick(R.id.button_splashActivity_Ads)
    public void onClick() {
        try {
            // The flag is set before the interrupt so that any end message still delivered
            // afterwards cannot navigate a second time.
            CLICK_FLAG = 1;
            getMsgThread.interrupt();
            mLocation.stop();
            judgeToUI();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // 初始化百度定位
    private void initLocation() {
        // The 1000 ms scan span asks for repeated fixes rather than a single one, so the listener
        // keeps refreshing LOCATION_CITY until stop() is called at countdown end, on skip or in
        // onDestroy.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");
        // 可选，默认gcj02，设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);
        // 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);
        // 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);
        // 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);
        // 可选，默认false，设置是否需要位置语义化结果，
        // 可以在BDLocation.getLocationDescribe里得到，
        // 结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);
        // 可选，默认false，设置是否需要POI结果，
        // 可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);
        // 可选，默认true，定位SDK内部是一个service，
        // 并放到了独立进程。 设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false); // 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);
        // 可选，默认false，设置是否需要过滤
        // GPS仿真结果，默认需要
        mLocation.setLocOption(option);
    }


}
