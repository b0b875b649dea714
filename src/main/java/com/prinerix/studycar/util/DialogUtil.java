package com.prinerix.studycar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil
{
    /**
     * Last tapped position as a decimal string, e.g. "2" for the third item, shared by every
     * dialog; null until an item of the dialog shown last is tapped.
     */
    public static String index;

    /**
     * Returns at once, before any tap, so the result is null; the tapped item arrives in index.
     */
    public static String listSingleListDialog(Context context, String titleName, final String[] arrayContent){
        index = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(arrayContent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                index = which + "";
            }
        }).show();
        return index;
    }

}
