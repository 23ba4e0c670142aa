/*
 * Shows a modal agreement prompt whose text is an HTML string resource. Two clickable ranges in
 * that text open the agreement and privacy pages in WebviewPageActivity, and there are confirm and
 * optional cancel buttons. Each button closes the dialog and then calls its own listener, set
 * through the setters. The link ranges are fixed character offsets into the rendered text, so they
 * depend on the resource's wording. The back key and outside taps are ignored, and show and
 * dismiss log failures instead of throwing.
 */
package com.evlenor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.platform.WebviewPageActivity;
import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.utils.ui.ResUtils;

/**
 * 协议弹框
 */
public class XieyiAgreeDialog extends Dialog {

    private static final String CUSTOM_DIALOG_STYLE = "gowanDialog"; // 定义dialog的自定义style

    private TextView action, cancel, title, content;


    private ImageView close;

    private TipsActionListener actionListener;
    private TipsCancelListener cancelListener;
    private TipsCloseListener closeListener;

    private TextView accountAgreement, accountSecret;

    /**
     * The Activity is captured by the click spans and used to start the web page activity.
     * showCancel is unboxed, so it must not be null.
     */
    public XieyiAgreeDialog(Activity context, Boolean showClose, Boolean showCancel) {
        super(context, ResUtils.getResId(context, "style", CUSTOM_DIALOG_STYLE));
        setCanceledOnTouchOutside(false);
        // Feature requests are accepted only before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "layout", "gowan_dialog_xieyi"), null);
        setContentView(view);

        action = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_action"));
        ImageView line = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_action_line"));
        cancel = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_cancel"));

        accountAgreement = findViewById(ResUtils.getResId(context, "id", "gowan_register_account_agreement"));
        accountSecret = findViewById(ResUtils.getResId(context, "id", "gowan_register_account_secret"));

        TextView agreementTextView = findViewById(ResUtils.getResId(context, "id", "gowan_agreement_text"));

        agreementTextView.setText(Html.fromHtml(context.getString(ResUtils.getResId(context, "string","gowan_agreement_xieyi"))));

        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString spannable = null;
        ClickableSpan agreementSpan;
        ClickableSpan privacySpan;
        // The same HTML string is rendered again into a SpannableString, so click spans can be
        // attached to it before it replaces the text set above.
        spannable = new SpannableString(Html.fromHtml(context.getString(ResUtils.getResId(context, "string","gowan_agreement_xieyi"))));
        // Starts WebviewPageActivity with the agreement URL under the extra webview_url and flag
        // 1. The URL is read from PlatformSDKInitInfo when the text is tapped, not when the dialog
        // is built.
        agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent agreementIntent = new Intent(context, WebviewPageActivity.class);
                agreementIntent.putExtra("webview_url",PlatformSDKInitInfo.getInstance().getXieyiUrl());
                agreementIntent.putExtra("flag", 1);
                context.startActivity(agreementIntent);
            }
        };
        // Works like the agreement span but passes the privacy URL.
        privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent secretIntent = new Intent(context, WebviewPageActivity.class);
                secretIntent.putExtra("webview_url",PlatformSDKInitInfo.getInstance().getYinsiUrl());
                secretIntent.putExtra("flag", 1);
                context.startActivity(secretIntent);
            }
        };

        // 用户协议、隐私政策在文案中的固定位置
        spannable.setSpan(agreementSpan, 5, 16,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setSpan throws IndexOutOfBoundsException if an end offset exceeds the text length, so
        // the rendered string must hold at least 24 characters. A range includes its start and
        // excludes its end, so 18 to 24 covers six characters.
        spannable.setSpan(privacySpan,18, 24,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTextView.setText(spannable);
        // LinkMovementMethod routes taps on the text to ClickableSpan.onClick; without it the
        // spans are drawn but do not respond.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());


        // The divider is hidden together with the cancel button.
        if (!showCancel) {
            cancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs. Dialog.cancel does not call the
                // Tips listeners, which only share a setter name with Dialog's own, so they are
                // called explicitly.
                if(isShowing())
                    cancel();
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing())
                    cancel();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    /**
     * Null or empty text leaves the button's current label.
     */
    public void setCancelText(String cancelText) {
        if(!TextUtils.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
    }

    public void setActionText(String actionText) {
        if(!TextUtils.isEmpty(actionText)) {
            action.setText(actionText);
        }
    }

    /**
     * Clicks read the listener field when they happen, so setting a listener after show still
     * works, and a null one is skipped.
     */
    public void setOnConfirmListener(TipsActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnCancelListener(TipsCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnCloseListener(TipsCloseListener listener) {
        this.closeListener = listener;
    }

    public interface TipsActionListener {
        void onConfirm();
    }

    public interface TipsCancelListener {
        void onCancel();
    }

    public interface TipsCloseListener {
        void onClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true without calling super leaves the back key untracked, so its key-up never
        // triggers onBackPressed and the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false only when the first Activity found by unwrapping the context is finishing or
     * destroyed; any other context passes.
     */
    private boolean isActivityValidForDialog() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                boolean destroyed = act.isDestroyed();
                return !act.isFinishing() && !destroyed;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return true; // 非 Activity 场景不拦截
    }

    @Override
    public void show() {
        try {
            if (!isActivityValidForDialog()) {
                Log.e("DialogSafe", "show dialog failed: Activity is invalid");
                return;
            }
            // Exceptions from adding the window are caught below and logged, so show never throws
            // to its caller.
            super.show();
        } catch (Exception e) {
            Log.e("DialogSafe", "show dialog exception", e);
        }
    }

    /**
     * Exceptions are logged, not propagated.
     */
    @Override
    public void dismiss() {
        try {
            // Not checked against the Activity: a finishing one must still remove its window.
            super.dismiss();
        } catch (Exception e) {
            Log.e("DialogSafe", "dismiss dialog exception", e);
        }
    }
}
