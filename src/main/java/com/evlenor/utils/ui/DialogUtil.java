/*
 * Shows a two-button AlertDialog and reports the choice by passing the pressed button's own text
 * to the callback.
 */
package com.evlenor.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evlenor.utils.callback.Callback1;

/**
 * 确认对话框，回调参数为所点按钮的文字
 */
public class DialogUtil {

    public static void showDialogView(Context context, String message, final String positiveText,
                                      final String negativeText, final Callback1<String> callback) {
        // Because the callback gets only the label, equal positive and negative texts cannot be
        // told apart. The dialog stays cancelable, so back or an outside touch closes it without
        // any callback.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the callback runs.
                        dialog.dismiss();
                        callback.onCallBack(positiveText);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCallBack(negativeText);
                    }
                })
                .show();
    }
}
