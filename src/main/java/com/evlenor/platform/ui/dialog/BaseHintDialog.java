/*
 * Builds a themed hint dialog from a layout looked up by name and exposes its title, content and
 * action views, which callers fill directly or through the setters. init hides the close icon and
 * blocks both outside touches and the back key. The dialog therefore closes only through dismiss,
 * a listener the caller attaches, or the close icon once showCloseImage reveals it. One action
 * button shows by default; showBottomAction switches to the left/right pair, which takes its text
 * and listeners from the two-argument setAction and setBottomActionClick.
 */
package com.evlenor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Hint dialog with a title, content and either one action button or a left/right pair. show is
 * skipped when the owning Activity is finishing or destroyed.
 */
public class BaseHintDialog extends Dialog {

    public TextView tvTitleView;
    public TextView tvContentView;
    public TextView tvActionView;
    private ImageView closeView;

    private LinearLayout llActionView;

    private RelativeLayout rootView;

    public TextView bottomLeftView;
    public TextView bottomRightView;

    /**
     * The style is found by name at run time, and getIdentifier returns 0 when no such style
     * exists.
     */
    public BaseHintDialog(Context context) {
        super(context, context.getResources().getIdentifier("gowan_gift_dialog", "style",
                context.getPackageName()));
        init(context);
    }

    /**
     * Every setter relies on the views found here, so init must run before any of them, which the
     * constructor ensures.
     */
    public void init(Context context) {
        setContentView(context.getResources().getIdentifier("gowan_base_dialog", "layout",
                context.getPackageName()));

        tvTitleView = findViewById(context.getResources().getIdentifier("tv_title", "id",
                getContext().getPackageName()));
        tvContentView = findViewById(context.getResources().getIdentifier("tv_content", "id",
                getContext().getPackageName()));
        tvActionView = findViewById(context.getResources().getIdentifier("tv_action", "id",
                getContext().getPackageName()));
        closeView = findViewById(context.getResources().getIdentifier("iv_close", "id",
                getContext().getPackageName()));
        llActionView = findViewById(context.getResources().getIdentifier("ll_action", "id",
                getContext().getPackageName()));
        bottomLeftView = findViewById(context.getResources().getIdentifier("tv_left", "id",
                getContext().getPackageName()));
        bottomRightView = findViewById(context.getResources().getIdentifier("tv_right", "id",
                getContext().getPackageName()));

        rootView = findViewById(context.getResources().getIdentifier("gowan_base_dialog_parent", "id",
                getContext().getPackageName()));
        closeView.setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both the down and up events of the back key are consumed, so back never cancels
                // the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tvTitleView.setText(title);
    }

    public void setContent(String contentstr) {
        tvContentView.setText(contentstr);
    }

    public void setAction(String actionstr) {
        tvActionView.setText(actionstr);
    }

    /**
     * This only sets text, and the pair stays hidden until showBottomAction runs.
     */
    public void setAction(String bottomLeft, String bottomRight) {
        bottomLeftView.setText(bottomLeft);
        bottomRightView.setText(bottomRight);
    }

    public void showCloseImage() {
        closeView.setVisibility(View.VISIBLE);
    }

    public void showBottomAction() {
        // GONE removes the single action view from layout instead of just hiding it, so it takes
        // no space.
        tvActionView.setVisibility(View.GONE);
        llActionView.setVisibility(View.VISIBLE);
    }

    public void setActionClick(View.OnClickListener actionListener) {
        tvActionView.setOnClickListener(actionListener);
    }

    public void setBottomActionClick(View.OnClickListener bottomLeftListener, View.OnClickListener bottomRightListener) {
        bottomLeftView.setOnClickListener(bottomLeftListener);
        bottomRightView.setOnClickListener(bottomRightListener);
    }

    /**
     * CENTER_HORIZONTAL centres the root's children horizontally, and the caller's params then
     * replace the root's layout params.
     */
    public void setRootView(LinearLayout.LayoutParams param) {
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setLayoutParams(param);
    }

    /**
     * A null param keeps the layout params from the layout file. Only the single action button is
     * filled, never the left/right pair.
     */
    public void setDialog(LinearLayout.LayoutParams param, String titleStr, String contentStr, String actionStr,
                          View.OnClickListener actionListener) {
        if (param != null) {
            setRootView(param);
        }
        tvTitleView.setText(titleStr);
        tvContentView.setText(contentStr);
        tvActionView.setText(actionStr);
        tvActionView.setOnClickListener(actionListener);
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity; for example, a
     * ContextThemeWrapper around an Activity takes one step. A chain with no Activity, such as an
     * application context, returns true and lets show proceed.
     */
    private boolean isActivityValidForDialog() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return !activity.isDestroyed() && !activity.isFinishing();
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
            // Window manager exceptions such as a bad token land in the catch below and are
            // logged.
            super.show();
        } catch (Exception e) {
            Log.e("DialogSafe", "show dialog exception", e);
        }
    }

    /**
     * Exceptions are logged rather than thrown.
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
