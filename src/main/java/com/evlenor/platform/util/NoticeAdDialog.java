/*
 * A title-less notice dialog on a transparent window, with a close button and a clickable image,
 * built from a layout looked up by name. Clicking the image dismisses the dialog and then opens
 * the init notice URL held by InitManager, either through an ACTION_VIEW intent or inside
 * WebviewPageActivity. show() and dismiss() catch and log exceptions. show() does nothing when the
 * owning Activity is finishing or destroyed, using the same Activity check as MyProgressDialog.
 */
package com.evlenor.platform.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evlenor.platform.WebviewPageActivity;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.utils.ui.ResUtils;

class NoticeAdDialog extends Dialog {
    public NoticeAdDialog(final Context context, String noticeImageUrl, String noticeJumpUrl, String adTitle) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResUtils.getResId(context, "layout", "gowan_notice_ad"), null);

        ImageView adClose = view.findViewById(ResUtils.getResId(context, "id", "gowan_notice_ad_close"));
        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps a repeated tap from dismissing twice.
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        ImageView adImg = view.findViewById(ResUtils.getResId(context, "id", "gowan_notice_ad_img"));
        adImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before navigating, so it is gone whichever branch runs.
                if (isShowing()) {
                    dismiss();
                }
                // URL type "1" hands the URL to any app that can view it, and an
                // ActivityNotFoundException there is caught and printed. Any other type, null
                // included, opens the URL in WebviewPageActivity with the URL under "webview_url"
                // and flag set to 1.
                if("1".equals(InitManager.getInstance().getInitResult().getInitNotice().getUrlType())){
                    Uri uri = Uri.parse(InitManager.getInstance().getInitResult().getInitNotice().getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    Intent intent = new Intent(context, WebviewPageActivity.class);
                    intent.putExtra("webview_url",InitManager.getInstance().getInitResult().getInitNotice().getUrl());
                    intent.putExtra("flag",1);
                    context.startActivity(intent);
                }
            }
        });
        setContentView(view);
    }

    /**
     * Walks ContextWrapper base contexts to the first Activity and reports whether it is still
     * alive. A chain with no Activity counts as valid.
     */
    private boolean isActivityValidForDialog() {
        Context dialogContext = getContext();
        while (dialogContext instanceof ContextWrapper) {
            if (dialogContext instanceof Activity) {
                Activity activity = (Activity) dialogContext;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            dialogContext = ((ContextWrapper) dialogContext).getBaseContext();
        }
        return true;
    }

    @Override
    public void show() {
        try {
            if (!isActivityValidForDialog()) {
                Log.e("DialogSafe", "show dialog failed: Activity is invalid");
                return;
            }
            super.show();
        } catch (Exception e) {
            Log.e("DialogSafe", "show dialog exception", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Log.e("DialogSafe", "dismiss dialog exception", e);
        }
    }
}
