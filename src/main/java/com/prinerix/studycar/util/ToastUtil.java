/*
 * Shows short toasts, either with a given Context or with ActivityController.ACTIVITY. Both
 * constants act as a switch: toasts appear only while SHOW_LEVEL exceeds LEVEL, which holds for 1
 * and 0.
 */
package com.prinerix.studycar.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static final int LEVEL = 0;
    public static final int SHOW_LEVEL = 1;

    public static void showToastInfo(Context mContext, String info) {
        if (SHOW_LEVEL > LEVEL) {
            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastInfo(String info) {
        if (SHOW_LEVEL > LEVEL)
            Toast.makeText(ActivityController.ACTIVITY, info, Toast.LENGTH_SHORT).show();
    }
}
