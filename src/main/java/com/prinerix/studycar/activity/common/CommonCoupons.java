/*
 * Shows the user's coupons as a paged list with pull-to-refresh and load-more. Every load goes
 * through getCouponsList, which posts the token and a page number. A successful answer reaches
 * getDetailResponseListener, which rebuilds couponsBeanList and sets up the list view again
 * through initListViewInfo. A network failure goes to the error listener instead. couponsBeanList,
 * intPage and failTheRefreshTask are shared by these listeners, the retry and refresh handlers and
 * the lifecycle methods; requests carry one tag so onStop can cancel them, and onRestart reloads
 * the first page.
 */
package com.prinerix.studycar.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.bean.CouponsBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 *
 */
public class CommonCoupons extends BaseDropDownStyleActivity {
    /**
     * Set only by initData, and the title buttons cast it to an Activity and start CouponsMall
     * with it, so initData must be called with an Activity before those buttons are clicked.
     */
    private Context context;
    private int itemLayoutId;
    private FrameLayout titleRightImage;
    /**
     * Holds every row loaded so far, and is replaced by the list JsonUtils.getCouponsDetail
     * returns on each accepted response.
     */
    public List<CouponsBean> couponsBeanList = new ArrayList<>();
    /**
     * Set by the network error listener and cleared before each pull-down refresh; it chooses the
     * state passed to onDropDownComplete.
     */
    public boolean failTheRefreshTask = false;
    /**
     * Rows in a full page, and a shorter page is taken as the last one.
     */
    private int LIST_NUMBER_PRE_PAGE = 10;
    /**
     * Page last requested; load-more increments it before asking, so after page 1 the next bottom
     * scroll asks for page 2.
     */
    public int intPage = 1;
    public int FIRST_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化标题
        initTitle();
        //点击重新加载数据
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry starts again from an empty list and the first page, whatever page was
                // reached before.
                couponsBeanList.clear();
                intPage = FIRST_PAGE;
                setViewVisible(rlayoutLoadingView);
                getCouponsList(FIRST_PAGE);
            }
        });
        //请求数据
        getCouponsList(FIRST_PAGE);
    }

    /**
     * 保存上下文和列表项布局
     *
     * @param context    上下文
     * @param itemLayout 布局
     */
    public void initData(Context context, int itemLayout) {
        this.context = context;
        this.itemLayoutId = itemLayout;
    }

    /**
     * 初始化listViewInfo
     */
    public void initListViewInfo(List<?> countryCityList) {
        //设置支持下拉刷新
        dropDownListViewInfo.setDropDownStyle(true);
        //设置支持自动加载更多
        dropDownListViewInfo.setOnBottomStyle(true);
        //去掉分隔线
        dropDownListViewInfo.setDividerHeight(0);
        setViewVisible(dropDownListViewInfo);
        //设置下拉刷新监听
        dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // The reload runs 500 ms later on a Handler of the calling thread, so the
                // pull-down indicator stays visible for a moment before the list is reset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        couponsBeanList.clear();
                        intPage = FIRST_PAGE;
                        failTheRefreshTask = false;
                        getCouponsList(FIRST_PAGE);

                        // getCouponsList only queues the request, so the flag is still clean here; a
                        // failing answer turns the refresh into a failure in the error listener.
                        if (!failTheRefreshTask) {
                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                            // State 1 with a label marks a finished refresh, and the label shows
                            // the month, day and time of this refresh.
                            dropDownListViewInfo.onDropDownComplete(1, "上次刷新：" + format.format(new Date()));
                        } else {
                            dropDownListViewInfo.onDropDownComplete(2);
                        }
                    }
                }, 500);
            }
        });

        //设置加载更多的监听
        dropDownListViewInfo.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pre-increment so intPage keeps the number just requested; the footer is
                // completed at once, not when the answer arrives.
                getCouponsList(++intPage);
                dropDownListViewInfo.onBottomComplete();
            }
        });
    }

    /**
     * 接口中返回的数据
     */
    private Response.Listener<String> getDetailResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Only a success code leads to parsing, and otherwise the response code decides
            // between going back to sign-in and showing the error view.
            if (JsonUtils.isSuccessCode(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    setViewVisible(dropDownListViewInfo);
                    // The data field is read as a string and parsed again, so it must hold a JSON
                    // object with a coupon array, or the catch below takes over.
                    JSONObject obj = new JSONObject(jsonObject.getString("data"));
                    // An empty first page still rebuilds the (empty) list; an empty later page leaves
                    // the list unchanged and turns off the footer and further loading.
                    if (obj.getJSONArray("coupon").length() != 0 || couponsBeanList.isEmpty()) {
                        couponsBeanList = JsonUtils.getCouponsDetail(couponsBeanList, response, "coupon");
                        // Called again on every response taken here, so the listeners are set again
                        // each time.
                        initListViewInfo(couponsBeanList);
                        // A page of fewer than 10 rows is the last one, so nothing more to load.
                        if (obj.getJSONArray("coupon").length() < LIST_NUMBER_PRE_PAGE) {
                            dropDownListViewInfo.setMore(false);
                            dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        } else {
                            // Scrolls so the first of the last 10 rows is at the top; with 20 rows
                            // loaded, the selection is row 10.
                            dropDownListViewInfo.setSelection(couponsBeanList.size() - LIST_NUMBER_PRE_PAGE);
                            dropDownListViewInfo.setMore(true);
                        }
                    } else {
                        dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        dropDownListViewInfo.setMore(false);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the views stay as they were apart from
                    // the list being made visible above.
                    e.printStackTrace();
                }
            } else {
                if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    // For either not-logged-in code, finishAllActivity runs and IDSelectActivity
                    // is opened instead of the error view.
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    setViewVisible(rlayoutLoadingError);
                }
            }
        }
    };

    /**
     * 请求我的优惠券列表
     */
    public void getCouponsList(int page) {
        String url = ComParameter.URL + "/data/get_mycoupon.do";
        //请求的主体中所带的数据
        PrePareParams params = new CommonParams(StringUtils.getLocalToken(), "page", page + "");
        BaseRequest mGetCouponRequest = new BaseRequest(Request.Method.POST, url, getDetailResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                setViewVisible(rlayoutLoadingError);
                // Marks the refresh as failed and ends the pull-down state with 2, the same state
                // the refresh runnable uses when this flag is set.
                failTheRefreshTask = true;
                dropDownListViewInfo.onDropDownComplete(2);
            }
        });
        mGetCouponRequest.setmPrePareParams(params);
        // The tag must match the one onStop cancels.
        StudyCarApplication.getInstance().addRequestQueue(mGetCouponRequest, "getMyCouPonRequest");
    }

    /**
     * 初始化优惠券标题
     */
    public void initTitle() {
        setTitleName("我的优惠券");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) context;
                activity.finish();
            }
        });
        titleRightImage = titleFragment.getView_titlefragment_right();
        titleRightImage.setBackgroundResource(R.drawable.coupons_store_icon);
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CouponsMall.class));
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new empty list means the next response is accepted even if its coupon array is empty,
        // because the check in the response listener also passes when the list is empty.
        couponsBeanList = new ArrayList<CouponsBean>();
        getCouponsList(FIRST_PAGE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels coupon requests still queued under the shared tag, so their answers are not
        // delivered after the activity stops.
        StudyCarApplication.getInstance().cancelRequestQueue("getMyCouPonRequest");
    }
}
