/*
 * Text notice dialog with a title, content with optional alignment and one action button, built on
 * NoticeDialogView. newNoticeDialog picks the action. With a jump URL, the button opens it
 * externally or in GmPageActivity depending on url_type. Without one, it shows an acknowledge
 * button that runs the caller's listener or just closes the dialog. The back key is swallowed and
 * outside taps are ignored, and show and dismiss are guarded like the other dialogs.
 */
package com.evlenor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.evlenor.common.service.gm.impl.GmPageActivity;
import com.evlenor.utils.ui.ToastUtil;

import java.util.List;

/**
 * 公告对话框
 */
public class NoticeDialog extends Dialog {

    /**
     * Holds the inflated views; every setter writes through to its text views, so init must run
     * before any setter.
     */
    NoticeDialogView noticeDialogView;

    /**
     * actionListener is used only when noticeJumpUrl is empty; a URL always gets the built-in jump
     * handler.
     */
    public static Dialog newNoticeDialog(final Context context, String noticeJumpUrl, String title, String content, String align, View.OnClickListener actionListener, String url_type) {

        final NoticeDialog dialog = new NoticeDialog(context);

        // This setting never lets the back key cancel the dialog, because the key listener
        // installed in init consumes that key first.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setContent(content, align);
        if (!TextUtils.isEmpty(noticeJumpUrl)) {
            dialog.setUrl(context, noticeJumpUrl, url_type);
        } else {
            dialog.setAction("我知道了");
            // With no caller listener, the button simply closes the dialog.
            dialog.setActionClick(actionListener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            } : actionListener);
        }

        return dialog;
    }


    public NoticeDialog(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        // The window feature is requested before the content view is set, as Android requires, and
        // the key listener is installed once per dialog here.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        noticeDialogView = new NoticeDialogView(context);
        setContentView(noticeDialogView.initView());
        setCanceledOnTouchOutside(false);

        // 屏蔽返回键
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of the back key, so it
                // neither cancels nor dismisses the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    public void setTitle(String title) {
        noticeDialogView.tv_title.setText(title);
    }

    public void setContent(String content, String align) {
        noticeDialogView.tv_content.setText(content);

        // align must not be null; values other than left, right or center keep the layout's own
        // gravity.
        if (align.equals("left")) {
            noticeDialogView.tv_content.setGravity(Gravity.LEFT);
        } else if (align.equals("right")) {
            noticeDialogView.tv_content.setGravity(Gravity.RIGHT);
        } else if (align.equals("center")) {
            noticeDialogView.tv_content.setGravity(Gravity.CENTER);
        }

    }

    public void setAction(String action) {
        noticeDialogView.tv_action.setText(action);
    }

    public void setActionClick(View.OnClickListener actionListener) {
        noticeDialogView.tv_action.setOnClickListener(actionListener);
    }

    /**
     * The dialog closes first. Then url_type "1" opens the link through ACTION_VIEW, and other
     * values open GmPageActivity with the URL in the gm_url extra.
     */
    public void setUrl(final Context context, final String noticeJumpUrl, final String url_type) {
        final NoticeDialog dialog = this;
        setAction("查看详情");
        setActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (TextUtils.isEmpty(noticeJumpUrl))
                    return;
                if (url_type.equals("1")) {
                    Uri uri = Uri.parse(noticeJumpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no app handles the link, the exception is printed and nothing else
                    // happens.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, GmPageActivity.class);

                    PackageManager pm = context.getPackageManager();
                    //查询GmPageActivity是否已在清单中注册
                    List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                    if (apps.size() == 0) {
                        ToastUtil.getToastUtil().showToast("GmPageActivity未配置");
                        return;
                    }

                    intent.putExtra("gm_url", noticeJumpUrl);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Valid unless the first Activity found in the context chain is finishing or destroyed; a
     * context with no Activity counts as valid.
     */
    private boolean isActivityValidForDialog() {
        // 所属 Activity 已结束或已销毁时视为无效
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                boolean destroyed = activity.isDestroyed();
                return !activity.isFinishing() && !destroyed;
            }
            context = ((ContextWrapper) context).getBaseContext();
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

    /**
     * Dismiss is not gated on the Activity, so a finishing Activity can still remove the window;
     * only exceptions are logged.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Log.e("DialogSafe", "dismiss dialog exception", e);
        }
    }

}
