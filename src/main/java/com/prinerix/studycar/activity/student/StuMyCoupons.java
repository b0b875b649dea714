/*
 * Shows the student's coupons through CommonCoupons. It supplies the student row layout and an
 * adapter that fills each row with the coupon price and the coach's name followed by the word for
 * coach. Data loads when the screen is created and again on every restart. Each list setup done by
 * the parent is followed by swapping in this screen's adapter.
 */
package com.prinerix.studycar.activity.student;

import android.content.Context;
import android.os.Bundle;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.CommonCoupons;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CouponsBean;

import java.util.List;

public class StuMyCoupons extends CommonCoupons {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //这里控制优惠券界面的item布局
        initData(this,R.layout.stu_coupons_lv_item_info);
        titleFragment.hide_RightPic();
    }

    @Override
    public void initListViewInfo(List<?> couponsBeanList) {
        // Lets the parent finish its list setup first, then replaces the parent's adapter. The new
        // adapter reads the field couponsBeanList, not the list passed in.
        super.initListViewInfo(couponsBeanList);
        //这里控制优惠券界面的item布局
        dropDownListViewInfo.setAdapter(new StuCouponsAdapter(getApplicationContext(), this.couponsBeanList, R.layout.stu_coupons_lv_item_info));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads each time the screen comes back from the stopped state, so the list matches the
        // server's current data.
        initData(this,R.layout.stu_coupons_lv_item_info);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class StuCouponsAdapter extends CommonAdapter {
        public StuCouponsAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            CouponsBean couponBean = (CouponsBean) item;
            helper.setText(R.id.textView_stuCoupon_item_price, couponBean.getPrice());
            helper.setText(R.id.textView_stuCoupon_item_name, couponBean.getCoachname() + "教练");
        }
    }

}
