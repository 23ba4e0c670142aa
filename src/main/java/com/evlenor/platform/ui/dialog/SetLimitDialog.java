/*
 * Builds a modal dialog with a title, an editable text field, and either one action button or a
 * two-button bottom row. The caller supplies every click listener. The constructor resolves the
 * style by name in the app package and calls init, which binds the views, hides the close image
 * and blocks the back key and outside taps. Callers then set texts and listeners, switch to the
 * bottom row with showBottomAction if needed, and read the entered text with getLimit. show and
 * dismiss log failures instead of throwing.
 */
package com.evlenor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SetLimitDialog extends Dialog {

    public TextView tvTitleView;
    public EditText etContentView;
    public TextView tvActionView;
    private ImageView closeView;

    private LinearLayout llActionView;

    public TextView bottomLeftView;
    public TextView bottomRightView;

    public SetLimitDialog(Context context) {
        // getIdentifier returns 0 for a name that does not exist, and a theme id of 0 gives the
        // default dialog theme.
        super(context, context.getResources().getIdentifier("gowan_gift_dialog", "style", context.getPackageName()));
        init(context);
    }

    /**
     * init must run before any setter, because every view field is null until here; the
     * constructor calls it once.
     */
    public void init(Context context) {
        setContentView(context.getResources().getIdentifier("gowan_set_limit_dialog", "layout", context.getPackageName()));
        tvTitleView = findViewById(context.getResources().getIdentifier("tv_title", "id", getContext().getPackageName()));
        etContentView = findViewById(context.getResources().getIdentifier("tv_content", "id", getContext().getPackageName()));
        tvActionView = findViewById(context.getResources().getIdentifier("tv_action", "id", getContext().getPackageName()));
        closeView = findViewById(context.getResources().getIdentifier("iv_close", "id", getContext().getPackageName()));
        llActionView = findViewById(context.getResources().getIdentifier("ll_action", "id", getContext().getPackageName()));

        bottomLeftView = findViewById(context.getResources().getIdentifier("tv_left", "id", getContext().getPackageName()));
        bottomRightView = findViewById(context.getResources().getIdentifier("tv_right", "id", getContext().getPackageName()));

        // The close image starts hidden, and only showCloseImage reveals it.
        closeView.setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
        // The key listener sees keys before the dialog's own handling. Returning true for back, on
        // both down and up, keeps the dialog open, while returning false lets every other key
        // through.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it, and writes to the
     * layout's title view, not the window title. A String argument selects this version.
     */
    public void setTitle(String content) {
        tvTitleView.setText(content);
    }

    /**
     * Returns the raw text, which may be empty; no trimming or number parsing happens here.
     */
    public String getLimit(){
        return etContentView.getText().toString();
    }

    public void setAction(String content) {
        tvActionView.setText(content);
    }

    public void setAction(String leftContent, String rightContent) {
        bottomLeftView.setText(leftContent);
        bottomRightView.setText(rightContent);
    }

    public void showCloseImage() {
        closeView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches from the single action button to the two-button row. setAction(String, String) and
     * setBottomActionClick target that row.
     */
    public void showBottomAction() {
        tvActionView.setVisibility(View.GONE);
        llActionView.setVisibility(View.VISIBLE);
    }

    /**
     * Clicks do not dismiss the dialog. Because back and outside taps are blocked, the listener
     * has to call dismiss itself to close it.
     */
    public void setActionClick(View.OnClickListener clickListener) {
        tvActionView.setOnClickListener(clickListener);
    }

    public void setBottomActionClick(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        bottomLeftView.setOnClickListener(leftListener);
        bottomRightView.setOnClickListener(rightListener);
    }

    /**
     * Requires the first Activity found by unwrapping the context to be neither finishing nor
     * destroyed. A chain without an Activity passes.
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
            // Any exception thrown while adding the window is logged here, so show never throws to
            // its caller.
            super.show();
        } catch (Exception e) {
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
