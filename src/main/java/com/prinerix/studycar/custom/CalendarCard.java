/*
 * Draws one month as a 7-by-6 grid of day numbers and turns taps into dates. The month on show is
 * the static showMonth, which all cards share; only a card built with a different listener resets
 * it to the current month. rightSlide and leftSlide move that shared month, and update clears the
 * static course data and reports the month through changeDate. The per-day counts come from three
 * parallel static arrays that outside code refills. A touch counts as a tap only when the finger
 * moved less than the touch slop.
 */
package com.prinerix.studycar.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 一个月的日历卡：7列 x 6行，第一列是星期日。
 * Days with courses show their count and hours (from the static arrays that CoachMainActivity
 * fills from /course/get_timetable.do); today is drawn on a filled circle. A tap on a day calls
 * clickDate. The cards of one calendar share the month on show, so a card that slides in moves
 * that month by one and reports it with changeDate.
 */
public class CalendarCard extends View {

    public interface OnCellClickListener {
        void clickDate(CustomDate date);

        void changeDate(CustomDate date);
    }

    /** 有课的日期（几号），与numArr、hoursArr下标一一对应 */
    public static int[] daysArr = new int[0];
    /** 当天课程数 */
    public static int[] numArr;
    /** 当天课程总时长 */
    public static int[] hoursArr;

    private static final int COLUMNS = 7;
    private static final int ROWS = 6;

    // 正在显示的月份，同一个日历的几张卡共用
    private static CustomDate showMonth;
    /**
     * Weak, so the static field does not keep the last calendar's listener alive; once that
     * listener is collected, the next card counts as a new calendar.
     */
    private static WeakReference<OnCellClickListener> showMonthOwner;

    private OnCellClickListener mCellClickListener;
    private CustomDate mShowDate;
    private int firstWeekDay;// 1号是星期几，0为星期日
    private int monthDays;

    private Paint dayPaint, numPaint, circlePaint;
    private float cellWidth, cellHeight;
    private float downX, downY;
    /**
     * Distance in pixels under which a down and up pair counts as a tap rather than a swipe.
     */
    private int touchSlop;

    public CalendarCard(Context context, OnCellClickListener listener) {
        super(context);
        mCellClickListener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(sp(14));
        numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numPaint.setTextAlign(Paint.Align.CENTER);
        numPaint.setTextSize(sp(10));
        numPaint.setColor(Color.parseColor("#ff8800"));
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#41b6cb"));

        // 新的日历从本月开始；同一日历重建卡片时沿用正在显示的月份
        boolean newCalendar = showMonthOwner == null || showMonthOwner.get() != listener;
        if (newCalendar) {
            Calendar today = Calendar.getInstance();
            // Calendar.MONTH is 0-based while CustomDate months start at 1, hence the +1.
            showMonth = new CustomDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
            showMonthOwner = new WeakReference<OnCellClickListener>(listener);
        }
        setShowDate(showMonth);
        // Only a new calendar reports its month here; a rebuilt card of the same calendar shows a
        // month that was already reported.
        if (newCalendar) {
            mCellClickListener.changeDate(mShowDate);
        }
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }

    private void setShowDate(CustomDate date) {
        mShowDate = date;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.year, date.month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so a month that starts on Wednesday (4) gives 3, which puts
        // day 1 in the fourth column.
        firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 下一个月
     */
    public void rightSlide() {
        // Month 12 of year Y wraps to month 1 of year Y+1; leftSlide mirrors this from January
        // back to December.
        if (showMonth.month == 12) {
            showMonth = new CustomDate(showMonth.year + 1, 1, 1);
        } else {
            showMonth = new CustomDate(showMonth.year, showMonth.month + 1, 1);
        }
        update();
    }

    /**
     * 上一个月
     */
    public void leftSlide() {
        if (showMonth.month == 1) {
            showMonth = new CustomDate(showMonth.year - 1, 12, 1);
        } else {
            showMonth = new CustomDate(showMonth.year, showMonth.month - 1, 1);
        }
        update();
    }

    /**
     * 显示当前共用的月份并通知界面
     */
    public void update() {
        // 旧月份的课程数不再适用，等新月份的数据到来
        daysArr = new int[0];
        // Reads the static showMonth, so update on any card shows the month that a slide on any
        // card last set.
        setShowDate(showMonth);
        invalidate();
        mCellClickListener.changeDate(mShowDate);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cells split the view evenly; both stay 0 until the first layout, which onTouchEvent
        // checks before it divides.
        cellWidth = w / (float) COLUMNS;
        cellHeight = h / (float) ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == mShowDate.year
                && today.get(Calendar.MONTH) + 1 == mShowDate.month;
        for (int day = 1; day <= monthDays; day++) {
            // With firstWeekDay 3, day 10 has index 12, which is column 12 % 7 = 5 and row 12 / 7
            // = 1.
            int index = firstWeekDay + day - 1;
            float centerX = (index % COLUMNS + 0.5f) * cellWidth;
            // Six rows cover the worst case, a 31-day month starting on Saturday: its last index
            // is 6 + 30 = 36, which is row 5.
            float centerY = (index / COLUMNS + 0.5f) * cellHeight;
            if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                // The radius is half the smaller cell side minus 2 pixels, so the circle stays
                // inside its cell.
                canvas.drawCircle(centerX, centerY, Math.min(cellWidth, cellHeight) / 2 - 2, circlePaint);
                dayPaint.setColor(Color.WHITE);
            } else {
                dayPaint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(String.valueOf(day), centerX, centerY, dayPaint);
            // Linear search over the static arrays; numArr and hoursArr are read at the same index
            // as daysArr.
            for (int i = 0; i < daysArr.length; i++) {
                if (daysArr[i] == day) {
                    canvas.drawText(numArr[i] + "节/" + hoursArr[i] + "h", centerX,
                            centerY + numPaint.getTextSize() + 2, numPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Both axes are checked against the slop, and cellWidth > 0 ignores taps that come
                // before layout.
                if (Math.abs(event.getX() - downX) < touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop && cellWidth > 0) {
                    int col = (int) (downX / cellWidth);
                    int row = (int) (downY / cellHeight);
                    // Reverses the grid index from the down point: with firstWeekDay 3, row 1 and
                    // column 5 give 1*7 + 5 - 3 + 1 = 10.
                    int day = row * COLUMNS + col - firstWeekDay + 1;
                    // A touch at the right edge can give col 7, and blank cells before day 1 or
                    // after the last day give days out of range; both are ignored.
                    if (col < COLUMNS && day >= 1 && day <= monthDays) {
                        mCellClickListener.clickDate(new CustomDate(mShowDate.year, mShowDate.month, day));
                    }
                }
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
