/*
 * Wraps a ListView with a pull-to-refresh header row and a tap-to-load-more footer row. Touch
 * events drive a four-state header machine. A downward drag while the list is at its top grows the
 * header, and releasing past the threshold enters refreshing and calls the drop-down listener,
 * which must later call onDropDownComplete to reset it. A footer tap sets a loading flag and calls
 * the bottom listener until onBottomComplete clears the flag. updateFooter derives the footer text
 * and visibility from hasMore, that flag and isShowFooterWhenNoMore.
 */
package com.prinerix.studycar.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部和"加载更多"底部的ListView。
 * The header is the list's first row while the drop-down style is on (the default), so a data
 * row sits at position - 1. Pulling the header down past a threshold and releasing calls the
 * drop-down listener; a click on the footer calls the bottom listener.
 */
public class DropDownListView extends ListView {

    public interface OnDropDownListener {
        void onDropDown();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private LinearLayout headerLayout, footerLayout;
    private TextView headerText, footerText;

    private boolean isDropDownStyle = true;
    private boolean isOnBottomStyle = true;
    private boolean hasMore = true;
    private boolean isShowFooterWhenNoMore = false;
    private boolean isOnBottomLoading = false;

    private int headerState = STATE_NORMAL;
    private float downY;
    /**
     * Threshold in pixels for 60dp, and also the header height while refreshing; the footer is
     * three quarters of it, e.g. density 2 gives 120 px and a 90 px footer.
     */
    private int releaseHeight;
    /**
     * Extra line shown under the header prompt; it persists across pulls until onDropDownComplete
     * replaces it.
     */
    private String secondText = "";

    private OnDropDownListener onDropDownListener;
    private OnClickListener onBottomListener;

    public DropDownListView(Context context) {
        super(context);
        init(context);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        releaseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        // 头部：收起时高度为0
        headerLayout = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.parseColor("#666666"));
        headerText.setVisibility(View.GONE);
        headerLayout.addView(headerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, releaseHeight));
        // Passed isSelectable false, so tapping the header row does not select it as an item.
        addHeaderView(headerLayout, null, false);

        // 底部：点击加载更多
        footerLayout = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.parseColor("#666666"));
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading flag blocks repeat taps until onBottomComplete, and nothing starts
                // when there is no more data or no listener.
                if (hasMore && !isOnBottomLoading && onBottomListener != null) {
                    isOnBottomLoading = true;
                    footerText.setText("加载中...");
                    onBottomListener.onClick(v);
                }
            }
        });
        footerLayout.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, releaseHeight * 3 / 4));
        addFooterView(footerLayout, null, false);
        updateFooter();
    }

    public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
        this.onDropDownListener = onDropDownListener;
    }

    public void setOnBottomListener(OnClickListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    /**
     * 是否有下拉刷新头部
     */
    public void setDropDownStyle(boolean isDropDownStyle) {
        // Returning on an unchanged value keeps the header from being added twice.
        if (this.isDropDownStyle == isDropDownStyle) {
            return;
        }
        this.isDropDownStyle = isDropDownStyle;
        if (isDropDownStyle) {
            addHeaderView(headerLayout, null, false);
        } else {
            // State is reset before removal, so a pull or refresh in progress does not leave the
            // touch logic thinking the header is out.
            resetHeader();
            removeHeaderView(headerLayout);
        }
    }

    /**
     * 是否有加载更多底部
     */
    public void setOnBottomStyle(boolean isOnBottomStyle) {
        if (this.isOnBottomStyle == isOnBottomStyle) {
            return;
        }
        this.isOnBottomStyle = isOnBottomStyle;
        if (isOnBottomStyle) {
            addFooterView(footerLayout, null, false);
        } else {
            removeFooterView(footerLayout);
        }
    }

    public void setMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    public void setShowFooterWhenNoMore(boolean isShowFooterWhenNoMore) {
        this.isShowFooterWhenNoMore = isShowFooterWhenNoMore;
        updateFooter();
    }

    /**
     * 下拉刷新结束，result：1成功，2失败
     */
    public void onDropDownComplete(int result, String secondText) {
        this.secondText = secondText;
        onDropDownComplete(result);
    }

    public void onDropDownComplete(int result) {
        // Only 2 sets the failure line; any other value keeps whatever secondText already held.
        if (result == 2) {
            secondText = "刷新失败";
        }
        resetHeader();
    }

    /**
     * 加载更多结束，底部恢复
     */
    public void onBottomComplete() {
        isOnBottomLoading = false;
        updateFooter();
    }

    private void updateFooter() {
        // hasMore wins over isShowFooterWhenNoMore; when the text is gone the footer row stays in
        // the list with nothing shown.
        if (hasMore) {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(isOnBottomLoading ? "加载中..." : "点击加载更多");
        } else if (isShowFooterWhenNoMore) {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText("没有更多了");
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    private void resetHeader() {
        headerState = STATE_NORMAL;
        // Only hides the text; the height from the last pull stays in its layout params until the
        // next setHeaderHeight.
        headerText.setVisibility(View.GONE);
    }

    private void setHeaderHeight(int height, String text) {
        headerText.getLayoutParams().height = height;
        headerText.setText(secondText.length() == 0 ? text : text + "\n" + secondText);
        headerText.setVisibility(View.VISIBLE);
        headerText.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here too because a child that takes the down event keeps it from reaching
            // this view's onTouchEvent.
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, or with no header, all touches go straight to the list so it scrolls
        // normally.
        if (isDropDownStyle && headerState != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 只有列表在顶部时才拉出头部，阻尼为一半
                    int pull = (int) (ev.getY() - downY) / 2;
                    // An empty list counts as at top; otherwise the first row must be shown with
                    // its top not above the top padding.
                    boolean atTop = getFirstVisiblePosition() == 0
                            && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                    if (atTop && pull > 0) {
                        if (pull >= releaseHeight) {
                            headerState = STATE_RELEASE;
                            setHeaderHeight(pull, "松开刷新");
                        } else {
                            headerState = STATE_PULL;
                            setHeaderHeight(pull, "下拉刷新");
                        }
                        // Consuming the move stops the list from scrolling while the header is
                        // pulled.
                        return true;
                    } else if (headerState != STATE_NORMAL) {
                        resetHeader();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (headerState == STATE_NORMAL) {
                        break;
                    }
                    // A cancel in the release state, or a lift before the threshold, only
                    // collapses the header.
                    if (headerState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                        headerState = STATE_REFRESHING;
                        setHeaderHeight(releaseHeight, "正在刷新...");
                        if (onDropDownListener != null) {
                            onDropDownListener.onDropDown();
                        } else {
                            // With no listener nothing would ever complete the refresh, so the
                            // header collapses at once.
                            resetHeader();
                        }
                    } else {
                        resetHeader();
                    }
                    // 让ListView结束这次触摸（取消点击/长按）
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The list still holds the gesture's down event, so it gets a cancel to drop
                    // pending click, long-press and pressed state; the copy from obtain is
                    // recycled afterwards.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
