/*
 * Hour and minute picker. The constructor starts on the current time, makeCenterView builds wheels
 * for 0 to 23 and 0 to 59 split by a colon, and onSubmit pads both values for the listener.
 */
package com.prinerix.studycar.definePopupPicker.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 时分选择器（24小时），回调的时、分为两位数，如 "08"。
 */
public class TimePicker extends ConfirmPicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private int selectedHour, selectedMinute;
    private NumberPicker hourPicker, minutePicker;
    private OnTimePickListener onTimePickListener;

    public TimePicker(Activity activity) {
        super(activity);
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is the 0 to 23 hour, matching the wheel's range.
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Read in makeCenterView, so it only affects dialogs shown afterwards.
     */
    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener onTimePickListener) {
        this.onTimePickListener = onTimePickListener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        hourPicker = makeNumberPicker(0, 23, selectedHour);
        minutePicker = makeNumberPicker(0, 59, selectedMinute);
        // Zero width with weight 1 splits the row evenly between the two wheels around the colon.
        layout.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView textView = new TextView(activity);
        textView.setText(":");
        layout.addView(textView);
        layout.addView(minutePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return layout;
    }

    @Override
    protected void onSubmit() {
        // E.g. 8 and 5 give "08" and "05". The listener is called without a check, so it must be
        // set before confirming.
        onTimePickListener.onTimePicked(pad(hourPicker.getValue()), pad(minutePicker.getValue()));
    }
}
