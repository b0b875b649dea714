/*
 * A single wheel over the option strings: its values are the indices 0 to length-1, with the
 * strings as displayed labels, and onSubmit maps the chosen index back to the array element.
 */
package com.prinerix.studycar.definePopupPicker.picker;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;

/**
 * 单项选择器，回调选中的那一项（数组里的同一个字符串）。
 */
public class OptionPicker extends ConfirmPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    private String[] options;
    /**
     * Defaults to 0, the first option, and must be a valid index into options.
     */
    private int selectedIndex;
    /**
     * 0 leaves the wheel's default size.
     */
    private int textSize;
    private NumberPicker optionPicker;
    private OnOptionPickListener onOptionPickListener;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        this.options = options;
    }

    /**
     * 选中项上下各显示几项；系统滚轮固定显示三行，这里不起作用
     */
    public void setOffset(int offset) {
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 字号，单位sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setOnOptionPickListener(OnOptionPickListener onOptionPickListener) {
        this.onOptionPickListener = onOptionPickListener;
    }

    @Override
    protected View makeCenterView() {
        optionPicker = new NumberPicker(activity);
        optionPicker.setMinValue(0);
        // An empty array gives a maximum of -1, which NumberPicker rejects, so at least one option
        // is required.
        optionPicker.setMaxValue(options.length - 1);
        // Set after the range, since the labels must cover every value from min to max.
        optionPicker.setDisplayedValues(options);
        optionPicker.setValue(selectedIndex);
        // NumberPicker.setTextSize exists only from API 29 and takes pixels, hence the sp
        // conversion.
        if (textSize > 0 && Build.VERSION.SDK_INT >= 29) {
            optionPicker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }
        return optionPicker;
    }

    @Override
    protected void onSubmit() {
        onOptionPickListener.onOptionPicked(options[optionPicker.getValue()]);
    }
}
