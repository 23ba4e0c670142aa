/*
 * Builds, configures and shows the SDK dialogs and returns each one, so callers can dismiss it
 * later. The public tips variants differ only in the two flags they pass to the private showTips
 * and in whether they take a cancel text. The progress and notice dialogs come from
 * MyProgressDialog and NoticeAdDialog, whose own show() does nothing when the hosting Activity is
 * finishing or destroyed.
 */
package com.evlenor.platform.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evlenor.platform.ui.dialog.TipsDialog;

/**
 * 对话框帮助类
 */
public class DialogHelper {



    /**
     * For a null or finishing Activity a TipsDialog is still built and returned, but with no text
     * set and without show(), so callers get an object back on both paths.
     */
    private static TipsDialog showTips(Activity context,boolean cancelClose,boolean close,String title, String content, String actionText,String cancelText) {
        if (context == null || context.isFinishing()) {
            return new TipsDialog(context,cancelClose,close);
        }
        TipsDialog dialog = new TipsDialog(context,cancelClose,close);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setActionText(actionText);
        dialog.setCancelText(cancelText);


        dialog.show();
        return dialog;
    }

    /**
     * Passes cancelClose=false and close=true to TipsDialog. The variants below pass the other
     * flag mixes and use an empty cancel text where they take none.
     */
    public static TipsDialog showTipsOnlyNoClose(Activity context, String title, String content, String actionText, String cancelText) {
        return showTips(context,false,true,title,content,actionText,cancelText);
    }

    public static TipsDialog showTipsOnlyNoCancel(Activity context, String title, String content, String actionText) {
        return showTips(context,true,false,title,content,actionText,"");
    }

    public static TipsDialog showTipsNoCloseAndNoCancel(Activity context, String title, String content, String actionText) {
        return showTips(context,false,false,title,content,actionText,"");
    }

    public static TipsDialog showTips(Activity context, String title, String content, String actionText,String cancelText) {
        return showTips(context,true,true,title,content,actionText,cancelText);
    }



    /**
     * The dismiss listener stops the frame animation however the dialog closes. Outside touches
     * never cancel it, so only dismiss() or, when isCancelable is true, the back key closes it.
     */
    public static Dialog showProgress(Context context, String message, boolean isCancelable) {
        final MyProgressDialog progressDialog = new MyProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressDialog.stopAnimation();
            }
        });


        progressDialog.show();
        progressDialog.startAnimation();
        return progressDialog;
    }

    public static Dialog showNoticeAdDialog(Context context, String noticeImageUrl, String noticeJumpUrl, String adTitle) {
        final NoticeAdDialog noticeAdDialog = new NoticeAdDialog(context,noticeImageUrl,noticeJumpUrl,adTitle);
        // The back key may close it, but touching outside may not.
        noticeAdDialog.setCancelable(true);
        noticeAdDialog.setCanceledOnTouchOutside(false);
        noticeAdDialog.show();
        return noticeAdDialog;
    }
}
