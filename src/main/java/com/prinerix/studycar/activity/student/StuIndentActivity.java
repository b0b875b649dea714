/*
 * Lists a student's orders with tabs for each status. It reuses the shared order screen and
 * supplies the labels and a row adapter. Each row shows the order's date, course name, price,
 * phone number, start time and name. The row's status then decides which action link is shown and
 * which screen it opens with the order id.
 */
package com.prinerix.studycar.activity.student;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.coach.CoachCommentDetail;
import com.prinerix.studycar.activity.common.CommonIndent;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.IndentInfoBean;
import com.prinerix.studycar.util.StringUtils;

import java.util.List;

/**
 * 学员订单查看界面
 */
public class StuIndentActivity extends CommonIndent {

    /**
     * Tab labels in display order. The array length also sets the grid's column count, so adding a
     * label widens the grid by one column.
     */
    String[] stu_labels={"全部","已支付","待评论","已评论"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridViewLabel.setNumColumns(stu_labels.length);
        // Passes the row layout id together with the labels to the parent's tab setup.
        initGridViewLabel(this,stu_labels, R.layout.stu_indent_lv_item);
        // The adapter wraps the parent's indentInfoList; CommonIndent notifies it when that list changes.
        dropDownListViewInfo.setAdapter(indentListInfoAdapter = new IndentListInfoAdapter(this,indentInfoList,R.layout.stu_indent_lv_item));
    }

    /**
     *  学员订单列表适配器
     */
    class IndentListInfoAdapter extends CommonAdapter {
        private Context context;
        private List<IndentInfoBean> indentInfoList;
        /**
         * Hands the data list and row layout to CommonAdapter, which supplies the ViewHolder
         * passed to convert.
         */
        public IndentListInfoAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
            this.context=context;
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            // Every list item must be an IndentInfoBean, or this cast throws ClassCastException.
            IndentInfoBean indentInfoBean=(IndentInfoBean)item;
            //共同数据处理
            helper.setText(R.id.textView_indentitem_DateTime,indentInfoBean.getDate());
            helper.setText(R.id.textView_indentitem_ObjName, StringUtils.objNameToStr(indentInfoBean.getCategory()));
            helper.setText(R.id.textView_indentitem_ObjPrice,"￥"+indentInfoBean.getPrice());
            helper.setText(R.id.textView_indentitem_StuPhone,indentInfoBean.getPhoneNum());
            helper.setText(R.id.textView_indentitem_ObjStudyTime,indentInfoBean.getStart());
            helper.setText(R.id.textView_indentitem_StuName,indentInfoBean.getName());
            // Makes the phone container tappable to call the number shown in the phone text view.
            helper.setCallPhoneClick(StuIndentActivity.this,R.id.textView_indentitem_StuPhone,R.id.llayout__indentitem_phoneContainer);
            //不同数据处理
            TextView stateInfo=(TextView)helper.getView(R.id.textView_indentitem_StateInfo);
            RelativeLayout rlayoutToComment=(RelativeLayout)helper.getView(R.id.rLayout_indent_lv_item_tocomment);
            TextView stateDeal=(TextView)helper.getView(R.id.textView_indentitem_StateDeal);

            // Status "1" is paid, "2" awaits a comment and opens StuCommentActivity, "3" (commented)
            // and "0" (completed) open CoachCommentDetail; both pass the order id. Rows are reused, so
            // each branch sets visibility on both the state label and the comment row.
            switch (indentInfoBean.getStatus()){
                case "1":
                    stateInfo.setVisibility(View.VISIBLE);
                    stateInfo.setText("已支付");
                    rlayoutToComment.setVisibility(View.GONE);
                    break;
                case "2":
                    stateInfo.setVisibility(View.GONE);
                    rlayoutToComment.setVisibility(View.VISIBLE);
                    stateDeal.setText("待评论  去评论");
                    // Orange marks an order still waiting for a comment, while blue below marks a
                    // finished one.
                    stateDeal.setTextColor(getResources().getColor(R.color.text_orange_color));
                    helper.setOnClick(StuIndentActivity.this,StuCommentActivity.class,R.id.rLayout_indent_lv_item_tocomment,indentInfoBean.getOrderid());
                    break;
                case "0":
                case "3":
                    stateInfo.setVisibility(View.GONE);
                    rlayoutToComment.setVisibility(View.VISIBLE);
                    stateDeal.setText("评论详情");
                    stateDeal.setTextColor(getResources().getColor(R.color.text_blue_color));
                    helper.setOnClick(StuIndentActivity.this,CoachCommentDetail.class,R.id.rLayout_indent_lv_item_tocomment,indentInfoBean.getOrderid());
                    break;
            }
        }
    }

}
