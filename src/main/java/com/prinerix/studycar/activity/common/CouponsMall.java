/*
 * Lists purchasable coupons and lets a tap on a coupon's buy image open CouponMallPay. onCreate
 * sets up the title and a retry on the error view, then requests the list; the response listener
 * parses the "data" array into couponsBeanList and rebuilds the adapter, turning load-more on or
 * off by comparing the list size with the page size of 15. Pull-down clears the list and requests
 * again, and the footer click raises intPage and requests again. Network errors show the error
 * layout and mark the refresh as failed.
 */
package com.prinerix.studycar.activity.common;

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
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CouponsBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.TokenParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券商城页面
 */
public class CouponsMall extends BaseDropDownStyleActivity {
    /**
     * 优惠券列表
     */
    private CouponsAdapter couponsAdapter;
    /**
     * Shared list given to the adapter and to JsonUtils.getCouponsMallDetail; pull-down clears it
     * before refetching.
     */
    private List<CouponsBean> couponsBeanList = new ArrayList<>();
    private FrameLayout titleLeftImage;
    private FrameLayout titleRightImage;
    //标记刷新任务失败
    private boolean failTheRefreshTask = false;
    //列表每页显示的数据数量
    private int LIST_NUMBER_PRE_PAGE = 15;
    //初始化页码：即第一页
    private int intPage = 1;
    //第一页的页码
    private int FIRST_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // Tapping the error layout shows the loading view and retries the first page.
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisible(rlayoutLoadingView);
                getCouponsList(FIRST_PAGE);
            }
        });
        getCouponsList(FIRST_PAGE);
    }

    /**
     * Called on every non-empty response, so each load creates a fresh adapter and registers both
     * listeners again.
     */
    private void initListViewInfo(List<CouponsBean> list) {
        couponsAdapter = new CouponsAdapter(CouponsMall.this, list, R.layout.coach_coupons_lv_item_info);
        dropDownListViewInfo.setAdapter(couponsAdapter);
        dropDownListViewInfo.setDropDownStyle(true);
        dropDownListViewInfo.setOnBottomStyle(false);
        dropDownListViewInfo.setDividerHeight(0);
        setViewVisible(dropDownListViewInfo);
        dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            public void onDropDown() {
                // Runs 500 ms after the pull; it clears the list and the failure flag before
                // asking for the first page, then completes the header with state 1 and a time
                // label or state 2.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        couponsBeanList.clear();
                        failTheRefreshTask = false;
                        getCouponsList(FIRST_PAGE);
                        if (!failTheRefreshTask) {
                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                            dropDownListViewInfo.onDropDownComplete(1, "上次刷新：" + format.format(new Date()));
                        } else {
                            dropDownListViewInfo.onDropDownComplete(2);
                        }
                    }
                }, 500);
            }
        });

        dropDownListViewInfo.setOnBottomListener(new View.OnClickListener() {
            public void onClick(View v) {
                // intPage rises by one before the request, and onBottomComplete is called at once
                // rather than after the response.
                intPage = intPage + 1;
                getCouponsList(intPage);
                dropDownListViewInfo.onBottomComplete();
            }
        });
    }

    /**
     * 从network中获取优惠券列表
     */
    private void getCouponsList(final int intPage) {
        String url = ComParameter.URL + "/data/get_coupons.do";
        PrePareParams prePareParams = new TokenParams(StringUtils.getLocalToken());
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, url, getDetailResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                // Besides the toast, the error layout is shown, the failure flag set and the
                // pull-down header completed with state 2.
                setViewVisible(rlayoutLoadingError);
                failTheRefreshTask = true;
                dropDownListViewInfo.onDropDownComplete(2);
            }
        });
        baseRequest.setmPrePareParams(prePareParams);
        StudyCarApplication.getInstance().addRequestQueue(baseRequest, "baseRequest");
    }

    private Response.Listener<String> getDetailResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (JsonUtils.isSuccessCode(s)) {
                try {
                    JSONArray jsonArray = new JSONObject(s).getJSONArray("data");
                    // An empty array keeps the current list on screen and only turns off load-more
                    // and its footer.
                    if (jsonArray.length() != 0) {
                        couponsBeanList = JsonUtils.getCouponsMallDetail(couponsBeanList, s, "data");
                        initListViewInfo(couponsBeanList);
                        couponsAdapter.notifyDataSetChanged();
                        // Fewer than LIST_NUMBER_PRE_PAGE items in total means no more pages;
                        // otherwise the list selects size minus 15, so with 30 items it moves to
                        // position 15, the start of the latest 15.
                        if (couponsBeanList.size() < LIST_NUMBER_PRE_PAGE) {
                            dropDownListViewInfo.setMore(false);
                            dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        } else {
                            dropDownListViewInfo.setSelection(couponsBeanList.size() - LIST_NUMBER_PRE_PAGE);
                            dropDownListViewInfo.setMore(true);
                        }
                    } else {
                        dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        dropDownListViewInfo.setMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                // Either unlogin code closes all activities and returns to IDSelectActivity, as on
                // the pay screen.
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            } else {
                // Any other response code shows the error layout.
                setViewVisible(rlayoutLoadingError);
            }
        }
    };

    /**
     * 优惠券列表适配器
     */
    private class CouponsAdapter extends CommonAdapter {
        public CouponsAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        /**
         * Fills one row with the price, the store background and the buy image, and passes this
         * activity, CouponMallPay.class, the image id and the coupon id to ViewHolder.setOnClick.
         */
        @Override
        public void convert(ViewHolder helper, Object item) {
            CouponsBean couponBean = (CouponsBean) item;
            helper.setText(R.id.textView_coachCoupon_item_price, couponBean.getPrice());
            helper.setViewBackground(R.id.rlayout_coupons_container, R.drawable.coupons_store_bg);
            helper.setImageResource(R.id.imageView_coachCoupon_item_giving, R.drawable.coupons_buy_img);
            helper.setOnClick(CouponsMall.this, CouponMallPay.class, R.id.imageView_coachCoupon_item_giving, couponBean.getId());
        }
    }

    /**
     * Called in onCreate before the first request; hides the right title icon and turns the left
     * one into a back button that finishes this screen.
     */
    public void initTitle() {
        setTitleName("优惠券商城");
        titleFragment.hide_RightPic();
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
