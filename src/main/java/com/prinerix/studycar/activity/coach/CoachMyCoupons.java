/*
 * Shows a coach's coupons with the shared coupon screen logic and this layout for each row. Each
 * row shows the coupon price, and its giving button opens student selection for that coupon.
 * Returning to the screen clears the list and loads the first page again.
 */
package com.prinerix.studycar.activity.coach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.CommonCoupons;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CouponsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 教练端我的优惠券
 */
public class CoachMyCoupons extends CommonCoupons {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same row layout is passed to initData and to the adapter in initListViewInfo.
        initData(this, R.layout.coach_coupons_lv_item_info);
    }

    @Override
    public void initListViewInfo(List<?> list) {
        super.initListViewInfo(list);
        //适配器
        dropDownListViewInfo.setAdapter(new CouponsAdapter(this, couponsBeanList, R.layout.coach_coupons_lv_item_info));
    }

    /**
     * Binds each CouponsBean to its row: it sets the price text and attaches a click listener to
     * the giving image.
     */
    private class CouponsAdapter extends CommonAdapter {
        public CouponsAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {

            // couponBean is final because the click listener captures it, so each button sends its
            // own coupon's id.
            final CouponsBean couponBean = (CouponsBean) item;
            helper.setText(R.id.textView_coachCoupon_item_price, couponBean.getPrice());
            helper.getView(R.id.imageView_coachCoupon_item_giving).setOnClickListener(new View.OnClickListener() {
                                                                                          @Override
                                                                                          public void onClick(View v) {
                                                                                              Intent intent = new Intent(CoachMyCoupons.this, CoachSelectStu.class);
                                                                                              // The coupon id goes to CoachSelectStu under the key
                                                                                              // "infoId".
                                                                                              intent.putExtra("infoId", couponBean.getId());
                                                                                              startActivity(intent);
                                                                                          }
                                                                                      }
            );
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new empty list replaces the old one before the first page is fetched, so the coupons
        // are reloaded from scratch.
        couponsBeanList = new ArrayList<>();
        getCouponsList(FIRST_PAGE);
        initData(this, R.layout.coach_coupons_lv_item_info);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
