/*
 * Shared base for the wheel pickers. show builds a fresh layout each time, asks the subclass for
 * its centre view, and puts it in a dialog whose confirm button calls onSubmit, where the subclass
 * reads its wheels; cancel only dismisses. Because makeCenterView runs on every show, settings
 * must be made before show to take effect.
 */
package com.prinerix.studycar.definePopupPicker.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * 选择器的公共部分：一个对话框，顶部一条线，中间是滚轮，"确定"后回调。
 * Subclasses give the wheels and read them on confirm.
 */
public abstract class ConfirmPicker {
    protected Activity activity;
    /**
     * Read only in show, so a change affects the next dialog, not one already open.
     */
    private boolean topLineVisible = true;

    public ConfirmPicker(Activity activity) {
        this.activity = activity;
    }

    public void setTopLineVisible(boolean topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    public void show() {
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        View topLine = new View(activity);
        topLine.setBackgroundColor(Color.parseColor("#41b6cb"));
        topLine.setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
        // Height is 1 raw pixel, not dp, so its physical thickness shrinks on denser screens.
        rootLayout.addView(topLine, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        rootLayout.addView(makeCenterView());
        new AlertDialog.Builder(activity)
                .setView(rootLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    protected abstract View makeCenterView();

    protected abstract void onSubmit();

    /**
     * 一个数字滚轮，显示为两位数，如 "03"
     */
    protected NumberPicker makeNumberPicker(int min, int max, int value) {
        NumberPicker numberPicker = new NumberPicker(activity);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // The range is set first so the value is checked against the new bounds.
        numberPicker.setValue(value);
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return pad(value);
            }
        });
        return numberPicker;
    }

    protected static String pad(int value) {
        // Locale.US keeps ASCII digits in any device locale; e.g. 3 gives "03", 12 gives "12", and
        // 123 stays "123".
        return String.format(Locale.US, "%02d", value);
    }
}
