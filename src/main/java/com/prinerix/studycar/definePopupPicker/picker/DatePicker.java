/*
 * Date picker built from three number wheels. The constructor starts on today, and makeCenterView
 * creates year, month and day wheels. The day range comes from getMonthDays and is refreshed by a
 * shared listener whenever the year or month moves. onSubmit reads the wheels, caps the day to
 * that month's length and hands back strings.
 */
package com.prinerix.studycar.definePopupPicker.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 年月日选择器，回调的月、日为两位数，如 "03"。
 */
public class DatePicker extends ConfirmPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    /**
     * Bounds of the year wheel, read in makeCenterView, so setRange must come before show.
     */
    private int startYear = 1900, endYear = 2100;
    private int selectedYear, selectedMonth, selectedDay;
    private NumberPicker yearPicker, monthPicker, dayPicker;
    private OnYearMonthDayPickListener onDatePickListener;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to match the wheel's 1 to 12.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 年份范围
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * 初始选中的日期，月份从1开始
     */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener onDatePickListener) {
        this.onDatePickListener = onDatePickListener;
    }

    private static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing removes the current time fields, and day 1 keeps set from rolling into the next
        // month; getActualMaximum then gives 28 or 29 for February by leap year, and 30 or 31
        // otherwise.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        yearPicker = makeNumberPicker(startYear, endYear, selectedYear);
        monthPicker = makeNumberPicker(1, 12, selectedMonth);
        dayPicker = makeNumberPicker(1, getMonthDays(yearPicker.getValue(), monthPicker.getValue()), selectedDay);
        // 年、月变化时日的范围随之变化
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // E.g. day 31 with the month moved to 4: the max drops to 30 and NumberPicker
                // pulls the value down to fit.
                dayPicker.setMaxValue(getMonthDays(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        addColumn(layout, yearPicker, "年");
        addColumn(layout, monthPicker, "月");
        addColumn(layout, dayPicker, "日");
        return layout;
    }

    private void addColumn(LinearLayout layout, NumberPicker picker, String label) {
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView textView = new TextView(activity);
        textView.setText(label);
        layout.addView(textView);
    }

    @Override
    protected void onSubmit() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        // Capped again from the final year and month, e.g. day 31 in month 2 of a common year
        // becomes 28.
        int day = Math.min(dayPicker.getValue(), getMonthDays(year, month));
        // The year is not padded; month 3 and day 7 give "03" and "07". The listener is called
        // without a check, so it must be set before confirming.
        onDatePickListener.onDatePicked(String.valueOf(year), pad(month), pad(day));
    }
}
