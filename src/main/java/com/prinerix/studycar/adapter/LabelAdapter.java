/*
 * Builds plain TextView cells for a row of category labels, one per string, and colours the label
 * at the selected index blue and the rest gray. The cells are created in code with 10dp vertical
 * padding and 14sp centred text, and a recycled cell is reused as it is.
 */
package com.prinerix.studycar.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinerix.studycar.R;

/**
 * 分类标签（GridView 的一行文字标签），选中的标签为蓝色，其余为灰色
 */
public class LabelAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mLabels;
    /**
     * Index of the highlighted label; it starts at the first one.
     */
    private int mSelection = 0;

    public LabelAdapter(Context context, String[] labels) {
        this.mContext = context;
        this.mLabels = labels;
    }

    /**
     * Only stores the index; the caller must refresh the list, for example with
     * notifyDataSetChanged, before rows already drawn change colour.
     */
    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mLabels.length;
    }

    @Override
    public Object getItem(int position) {
        return mLabels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns TextViews, so any recycled view is
        // one of its own.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(0, padding, 0, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(mLabels[position]);
        if (position == mSelection) {
            textView.setTextColor(mContext.getResources().getColor(R.color.text_blue_color));
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
        }
        return textView;
    }
}
