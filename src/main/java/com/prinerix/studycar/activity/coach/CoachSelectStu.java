/*
 * Lets a coach pick one of their trainees and give them the coupon whose id arrives in the
 * starting Intent's "infoId" extra. The trainee list is fetched page by page from get_trainee.do
 * through the application's request queue. Each successful page goes through
 * getMyStusResponseListener, which stores the rows in myCoachAndStuBeanList and rebuilds the list
 * view around a new adapter. Pull-down refresh and the error layout's retry both clear the list
 * and reset intPage to the first page before requesting, while the bottom "load more" control
 * advances intPage. Tapping a row opens a confirm dialog that posts give_coupon.do with the coupon
 * and trainee ids and finishes the activity on success.
 */
package com.prinerix.studycar.activity.coach;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseDropDownStyleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CouponsBean;
import com.prinerix.studycar.bean.MyCoachAndStuBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.CommonTwoParams;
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
 * 教练选择学员页
 */
public class CoachSelectStu extends BaseDropDownStyleActivity{

    /**
     * Created anew by each confirm tap in the coupon dialog and dismissed by both the success and
     * the error listener of that gift request; it is null until the first confirm.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared by the row click handler, the refresh and retry handlers and the response listener;
     * the response listener replaces it with the list JsonUtils returns, so the click handler
     * always indexes whatever list this field holds at tap time.
     */
    List<MyCoachAndStuBean> myCoachAndStuBeanList = new ArrayList<MyCoachAndStuBean>();
    private MyCoachAndStusAdapter myCoachAndStuAdapter;
    private List<CouponsBean> myCouponsBeanList;
    //赠送优惠卷(点卡)id
    private String couponId;
    //点卡持有者id
    private String traineeId;
    //备份listview第1页
    private int FIRST_PAGE = 1;
    /**
     * Set to true on a failed list request; pull-to-refresh resets it before its request.
     */
    private boolean failTheRefreshTask = false;
    //上拉刷新 停留在第几页
    private int intPage=1;
    /**
     * Page-size threshold: a page with fewer rows than this turns "load more" off, and a full page
     * scrolls to list size minus this value, e.g. 30 rows after two full pages gives selection 30
     * - 15 = 15.
     */
    private int LIST_NUMBER_PRE_PAGE = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // getStringExtra gives null when the extra is absent; the value is later sent as
        // couponOrderId when a trainee is confirmed.
        couponId = getIntent().getStringExtra("infoId");
        //点击加载失败 再次请求第一页
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the error layout for the loading view, then asks for page 1 again in
                // place of the rows loaded so far.
                myCoachAndStuBeanList.clear();
                intPage = FIRST_PAGE;
                setViewVisible(rlayoutLoadingView);
                getMyStusList(FIRST_PAGE);
            }
        });
        // The loading view stays up until the response listener switches to the list view, or a
        // failure switches to the retry layout.
        setViewVisible(rlayoutLoadingView);
        getMyStusList(FIRST_PAGE);
    }

    /**
     * The back icon finishes the activity without giving anything; the right-hand title picture is
     * hidden.
     */
    public void initTitle() {
        setTitleName("选择学员");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleFragment.hide_RightPic();
    }
    /**
     * Called for every non-empty page, so each page builds a new adapter over the current list and
     * registers all listeners again; the listeners read myCoachAndStuBeanList through the field
     * whenever they run.
     */
    private void initListViewInfo(List<MyCoachAndStuBean> list) {
        myCoachAndStuAdapter = new MyCoachAndStusAdapter(this, list,
                R.layout.coach_selectstu_lv_item_info);
        dropDownListViewInfo.setAdapter(myCoachAndStuAdapter);

        dropDownListViewInfo.setDropDownStyle(true);//设置是否有下拉刷新
        dropDownListViewInfo.setOnBottomStyle(true);//设置是否有更多装载View
        dropDownListViewInfo.setDividerHeight(0);
        setViewVisible(dropDownListViewInfo);

        //item点击事件
        dropDownListViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped position is shifted down by one before indexing the bean list, so
            // position 1 opens the dialog for the bean at index 0; the name is only displayed,
            // while the id becomes traineeId in the gift request.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //弹框显示 把点卡赠送给拥有该id的学员
                showGivingCouponDialog(myCoachAndStuBeanList.get(position - 1).getName(),
                        myCoachAndStuBeanList.get(position - 1).getId());
            }
        });

        //下拉刷新任务
        dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // The reset waits 500 ms on a new Handler; the list is cleared and the adapter
                // notified first, so the old rows vanish before page 1 is requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //再次请求第一页数据
                        myCoachAndStuBeanList.clear();
                        myCoachAndStuAdapter.notifyDataSetChanged();
                        intPage = FIRST_PAGE;
                        failTheRefreshTask = false;
                        // This only queues the request. The rows come back later in
                        // getMyStusResponseListener; a failure turns the refresh into a failure
                        // in the error listener when it arrives.
                        getMyStusList(FIRST_PAGE);
                        // The flag is read right after queuing, within the same runnable; the
                        // error listener also calls onDropDownComplete(2) itself when a failure
                        // arrives.
                        if (! failTheRefreshTask) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                            dropDownListViewInfo.onDropDownComplete(1, "上次刷新：" + simpleDateFormat.format(new Date()));
                        } else {
                            dropDownListViewInfo.onDropDownComplete(2);
                        }
                    }
                }, 500);
            }
        });

        //上拉事件监听 点击底部 加载更多时 触发
        dropDownListViewInfo.setOnBottomListener(new View.OnClickListener() {

            // intPage is incremented before the request, so the first tap asks for page 2;
            // onBottomComplete runs at once, before that page's response arrives.
            @Override
            public void onClick(View v) {
                //加载更多数据
                getMyStusList(++intPage);
                dropDownListViewInfo.onBottomComplete();
            }
        });
    }

    /**
     * The id is final so the confirm listener can capture it; the cancel button only dismisses the
     * dialog and sends nothing.
     */
    public void showGivingCouponDialog(String name, final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater=LayoutInflater.from(this);
        View view=inflater.inflate(R.layout.dialog_item_coupon2,null);
        TextView textViewName = (TextView) view.findViewById(R.id.textView_dialogCoupon2_name);
        TextView textViewCancel = (TextView) view.findViewById(R.id.textView_dialogCoupon2_cancel);
        TextView textViewConfirm = (TextView) view.findViewById(R.id.textView_dialogCoupon2_confirm);
        textViewName.setText(name);
        builder.setView(view);
        final AlertDialog alertDialog = builder.show();
        alertDialog.show();
        //取消
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        //确定给学员赠送点卡(优惠券)
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发送请求 赠送优惠券
                progressDialog = ProgressDialog.show(CoachSelectStu.this,"","赠送中", true);

                String url = ComParameter.URL + "/data/give_coupon.do";
                // CommonTwoParams carries the local token plus couponOrderId = couponId and
                // traineeId = id; the tag "savingCouPonReq" names the request in the application's
                // queue.
                PrePareParams savingCouponParams = new CommonTwoParams(StringUtils.getLocalToken(), "couponOrderId",couponId,
                        "traineeId", id);
                BaseRequest savingCouponRe = new BaseRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                if (JsonUtils.isSuccessCode(response)) {
                                    ToastUtil.showToastInfo("赠送成功");
                                    alertDialog.dismiss();
                                    finish();
                                } else {
                                    // Either not-logged-in code finishes all activities via
                                    // finishAllActivity and opens IDSelectActivity; any other
                                    // failure code only closes the progress dialog, leaving the
                                    // confirm dialog open with no message.
                                    if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE ||
                                            JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                                        finishAllActivity();
                                        startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                                        alertDialog.dismiss();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // On a network or HTTP error the confirm dialog stays open, so the coach
                        // can tap confirm again after the toast.
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                    }
                });
                savingCouponRe.setmPrePareParams(savingCouponParams);
                StudyCarApplication.getInstance().addRequestQueue(savingCouponRe, "savingCouPonReq");
            }
        });
    }

    /**
     * The parameter named FIRST_PAGE shadows the field and holds whatever page the caller passes,
     * sent as a string under "page". Each call is queued under the tag "getMyStusReq" and shares
     * getMyStusResponseListener for success.
     */
    private void getMyStusList(int FIRST_PAGE) {
        String getTraineeURL = ComParameter.URL + "/data/get_trainee.do";
        PrePareParams getMyStusParams = new CommonParams(StringUtils.getLocalToken(),
                "page",FIRST_PAGE+"");
        BaseRequest getMyStusReq = new BaseRequest(Request.Method.POST, getTraineeURL,
                getMyStusResponseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error listener shows the retry layout, whose click reloads page 1,
                        // sets failTheRefreshTask and ends any pull-down in completion state 2.
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                        setViewVisible(rlayoutLoadingError);//请求失败，控件切换（请求失败提示可再试一次的界面）
                        failTheRefreshTask = true;
                        dropDownListViewInfo.onDropDownComplete(2);
                    }
                });
        getMyStusReq.setmPrePareParams(getMyStusParams);
        StudyCarApplication.getInstance().addRequestQueue(getMyStusReq, "getMyStusReq");
    }
    /**
     * Shared success listener for every page request; from the number of returned trainees it
     * decides whether further pages exist.
     */
    private Response.Listener<String> getMyStusResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A success code alone does not guarantee the JSON shape: "data" is read as a string
            // and parsed again into an object holding the "trainee" array, and a missing key
            // throws JSONException, which is only printed while the list view, already made
            // visible, stays shown.
            if (JsonUtils.isSuccessCode(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    setViewVisible(dropDownListViewInfo);
                    JSONObject object = new JSONObject(jsonObject.getString("data"));
                    if (object.getJSONArray("trainee").length() != 0) {
                        // The method receives the current list and the whole response; its
                        // returned list replaces the field and backs the new adapter built by
                        // initListViewInfo.
                        myCoachAndStuBeanList = JsonUtils.getMyCoachAndStuListInfo(
                                myCoachAndStuBeanList, response, "trainee");
                        initListViewInfo(myCoachAndStuBeanList);
                        myCoachAndStuAdapter.notifyDataSetChanged();
                        /****下、上拉刷新时，控制加载更多在listview中的位置****/
                        //判断加载更多控件显示在listview底部哪个位置
                        if (object.getJSONArray("trainee").length() < LIST_NUMBER_PRE_PAGE) {
                            //如果返回的数量还不足一页，则关闭加载更多
                            dropDownListViewInfo.setMore(false);
                            dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        } else {
                            //返回的数量足够显示第2页，刷新显示目前数量的倒数15条
                            dropDownListViewInfo.setSelection(myCoachAndStuBeanList
                                    .size() - LIST_NUMBER_PRE_PAGE);
                            dropDownListViewInfo.setMore(true);
                        }
                    } else {
                        // An empty "trainee" array hides the footer and turns "load more" off;
                        // rows already shown stay as they are.
                        dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        dropDownListViewInfo.setMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //用户未登陆
                if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE ||
                        JsonUtils.getResponseCode(response)
                                == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    //未满足所有条件，进入显示加载失败页面
                    setViewVisible(rlayoutLoadingError);//请求失败，控件切换（请求失败提示可再试一次的界面）
                }
            }
        }
    };

    /**
     * Extends CommonAdapter over a raw List, so convert casts each item to MyCoachAndStuBean
     * before binding the row.
     */
    private class MyCoachAndStusAdapter extends CommonAdapter {
        public MyCoachAndStusAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            MyCoachAndStuBean myCoacAndStubean = (MyCoachAndStuBean) item;
            helper.setText(R.id.textView_selectstu_item_name, myCoacAndStubean.getName());
            // A null headpic shows the bundled default picture; any other value, including an
            // empty string, is appended to ComParameter.URL and loaded from that address.
            if(myCoacAndStubean.getHeadpic() == null){
                helper.setImageResource(R.id.circleImageView_selectstu_item_icon,R.drawable.mystu_default_headpic);
            }else{
                helper.setImageByUrl(CoachSelectStu.this,R.id.circleImageView_selectstu_item_icon,
                        ComParameter.URL
                                +myCoacAndStubean.getHeadpic());
            }
        }
    }
}
