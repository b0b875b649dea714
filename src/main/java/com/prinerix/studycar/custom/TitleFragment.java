/*
 * Builds the title bar in code: a coloured bar at least 48dp high, holding a 24dp frame at each
 * side and a centred one-line title. The view fields are set only in onCreateView, so the getters,
 * hide methods and setTitleName need it to have run first. Callers decorate the side frames
 * themselves, e.g. by setting a background as the icon.
 */
package com.prinerix.studycar.custom;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 每个界面顶部的标题栏：左图标、中间标题、右图标。
 * The views are built in onCreateView, so they exist as soon as the layout holding the
 * fragment is inflated.
 */
public class TitleFragment extends Fragment {
    private RelativeLayout titleContainer;
    private FrameLayout view_titlefragment_left;
    private FrameLayout view_titlefragment_right;
    private TextView textViewTitleName;
    private ViewGroup parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleContainer = new RelativeLayout(getActivity());
        titleContainer.setMinimumHeight(dp(48));
        titleContainer.setBackgroundColor(Color.parseColor("#41b6cb"));

        // 左图标，固定24dp，调用者设置背景作为图标
        view_titlefragment_left = new FrameLayout(getActivity());
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(dp(24), dp(24));
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.leftMargin = dp(12);
        titleContainer.addView(view_titlefragment_left, leftParams);

        // 中间标题
        textViewTitleName = new TextView(getActivity());
        textViewTitleName.setTextColor(Color.WHITE);
        textViewTitleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textViewTitleName.setGravity(Gravity.CENTER);
        textViewTitleName.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than between the icons, so hiding an icon never moves
        // the title.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleContainer.addView(textViewTitleName, titleParams);

        // 右图标，固定24dp
        view_titlefragment_right = new FrameLayout(getActivity());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(dp(24), dp(24));
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.rightMargin = dp(12);
        titleContainer.addView(view_titlefragment_right, rightParams);
        return titleContainer;
    }

    /**
     * Converts with the display density and truncates, e.g. density 1.5 turns 24dp into 36 px and
     * 12dp into 18 px; it needs the fragment attached for its resources.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public FrameLayout getView_titlefragment_left() {
        return view_titlefragment_left;
    }

    public FrameLayout getView_titlefragment_right() {
        return view_titlefragment_right;
    }

    public void hide_leftPic() {
        // INVISIBLE keeps the 24dp slot, so nothing around it shifts.
        view_titlefragment_left.setVisibility(View.INVISIBLE);
    }

    public void hide_RightPic() {
        view_titlefragment_right.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏整个标题栏
     */
    public void hide_titleContainer() {
        // GONE, unlike the icon hides, frees the bar's space in its parent.
        titleContainer.setVisibility(View.GONE);
    }

    public void setTitleName(String name) {
        textViewTitleName.setText(name);
    }

    /**
     * 记下标题栏所在的父布局
     */
    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }
}
