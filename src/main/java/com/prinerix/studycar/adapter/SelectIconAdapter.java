/*
 * Builds single-choice rows for a list of coupon amounts. Each row is a horizontal LinearLayout
 * holding the amount followed by "元优惠券", and a radio-button icon that is on only for the selected
 * index. A row is built in code once, and its two children are looked up by position each time it
 * is bound.
 */
package com.prinerix.studycar.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 赠送优惠券弹窗中的单选列表：每行一张优惠券的面额，选中行显示选中图标
 */
public class SelectIconAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mPrices;
    /**
     * Index of the selected row; it defaults to the first row.
     */
    private int mSelection = 0;

    public SelectIconAdapter(Context context, List<String> prices) {
        this.mContext = context;
        this.mPrices = prices;
    }

    /**
     * Stores the index only; the caller must refresh the list before the icons change.
     */
    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mPrices.size();
    }

    @Override
    public Object getItem(int position) {
        return mPrices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Zero width with weight 1 lets the text take all the space that is left, which pushes
            // the icon to the right edge.
            row.addView(textView, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new ImageView(mContext));
        }
        // Children are read by index, 0 for the text and 1 for the icon, which matches the order
        // they were added above.
        TextView textView = (TextView) row.getChildAt(0);
        ImageView imageView = (ImageView) row.getChildAt(1);
        textView.setText(mPrices.get(position) + "元优惠券");
        if (position == mSelection) {
            imageView.setImageResource(android.R.drawable.radiobutton_on_background);
        } else {
            imageView.setImageResource(android.R.drawable.radiobutton_off_background);
        }
        return row;
    }
}
