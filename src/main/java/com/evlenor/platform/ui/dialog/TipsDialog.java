/*
 * Presents a modal notice with a title, up to three blocks of text, and close, confirm and cancel
 * buttons. Each button closes the dialog and then calls its own listener. The constructor inflates
 * the layout, hides the close button, and hides the cancel button with its divider, as requested,
 * then wires the clicks. The text setters then fill in content, converting HTML to plain text. The
 * back key and outside taps are ignored, and show and dismiss log failures rather than throw.
 */
package com.evlenor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.utils.ui.ResUtils;

public class TipsDialog extends Dialog {

    private static final String CUSTOM_DIALOG_STYLE = "gowanDialog"; // 定义dialog的自定义style

    private TextView action, cancel, title, content, content1, content2;

    private ImageView close;

    private TipsActionListener actionListener;
    private TipsCancelListener cancelListener;
    private TipsCloseListener closeListener;

    /**
     * showClose and showCancel are unboxed, so neither may be null. The context need not be an
     * Activity; the show guard lets non-Activity contexts through.
     */
    public TipsDialog(Context context, Boolean showClose, Boolean showCancel) {
        super(context, ResUtils.getResId(context, "style", CUSTOM_DIALOG_STYLE));
        setCanceledOnTouchOutside(false);
        // Feature requests are accepted only before content is added, hence this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "layout", "gowan_dialog_tips"), null);
        setContentView(view);

        close = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_close"));
        title = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_title"));
        content = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_content"));
        content1 = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_content1"));
        content2 = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_content2"));
        action = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_action"));
        // The divider next to the cancel button is only needed here, so it is kept as a local
        // variable.
        ImageView line = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_action_line"));
        cancel = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_cancel"));

        if (!showClose) {
            close.setVisibility(View.GONE);
        }
        // The divider is hidden along with the cancel button, so no separator is left beside the
        // confirm button.
        if (!showCancel) {
            cancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback, so the listener runs with it already
                // gone. Dialog.cancel does not reach these Tips listeners, so each one is called
                // explicitly.
                if(isShowing())
                    cancel();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Null or empty text keeps the current label, and the same rule holds for every text setter
     * below.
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

    public void setTitleText(String title) {
        if(!TextUtils.isEmpty(title)) {
            this.title.setText(title);
        }
    }

    public void setContentText(String content) {
        if(!TextUtils.isEmpty(content)) {
            // Html.fromHtml parses the markup and toString drops its styling, so only plain text
            // is shown. trim then removes outer whitespace, such as the newlines that block tags
            // add; for example "<p>Ok</p>" becomes "Ok".
            this.content.setText(Html.fromHtml(content).toString().trim());
        }
    }

    public void setContent1Text(String content) {
        if(!TextUtils.isEmpty(content)) {
            // The extra content views are made visible only when text is given; a null or empty
            // argument leaves them as the layout set them.
            this.content1.setVisibility(View.VISIBLE);
            this.content1.setText(Html.fromHtml(content).toString().trim());
        }
    }

    public void setContent2Text(String content) {
        if(!TextUtils.isEmpty(content)) {
            this.content2.setVisibility(View.VISIBLE);
            this.content2.setText(Html.fromHtml(content).toString().trim());
        }
    }

    /**
     * Clicks read the listener field when they happen, so a listener can be set or replaced after
     * show, and a null one is skipped.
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

        // Consuming the back key-down without calling super means the key is never tracked. The
        // key-up then does not reach onBackPressed, and the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unwraps the dialog context, which Dialog wraps in a theme wrapper, until an Activity is
     * found, then requires it to be neither finishing nor destroyed. A chain with no Activity
     * counts as valid.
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
            // Skipping show for a finishing or destroyed Activity avoids attaching a window to an
            // Activity that can no longer host one.
            if (!isActivityValidForDialog()) {
                Log.e("DialogSafe", "show dialog failed: Activity is invalid");
                return;
            }
            super.show();
        } catch (Exception e) {
            // The catch also covers failures after the check has passed, so callers of show never
            // receive an exception.
            Log.e("DialogSafe", "show dialog exception", e);
        }
    }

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
