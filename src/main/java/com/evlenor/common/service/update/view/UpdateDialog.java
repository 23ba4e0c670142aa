/*
 * Builds the update prompt from a layout looked up by name, fills in the message and tags its two
 * buttons 0 (later) and 1 (update now), so one shared listener can tell them apart. A forced
 * update hides the later button. show and dismiss are wrapped so that a finished Activity or a
 * window error is logged instead of thrown.
 */
package com.evlenor.common.service.update.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evlenor.utils.ui.FindResHelper;

/**
 * 更新view
 *
 */
public class UpdateDialog extends Dialog {

    boolean mForce = false;
    Context mContext;

    TextView updateInfo;
    TextView cancel;
    TextView update;

    public UpdateDialog(Context context, boolean updateForce) {
        super(context);

        mContext = context;
        setCanceledOnTouchOutside(false);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it; the transparent background lets the layout draw its own frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(FindResHelper.RLayout("update_dialog"));
        updateInfo = findViewById(FindResHelper.RId("update_content_lb"));

        cancel = findViewById(FindResHelper.RId("btnUpdateLater"));
        if (updateForce) {
            this.mForce = true;
            cancel.setVisibility(View.GONE);
        }
        update = findViewById(FindResHelper.RId("btnUpdateNow"));

        // UpdaterManager's click listener switches on these tag values, so changing them breaks
        // its button handling.
        cancel.setTag(0);
        update.setTag(1);

    }

    /**
     * One listener serves both buttons and distinguishes them by tag.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        cancel.setOnClickListener(onClickListener);
        update.setOnClickListener(onClickListener);
    }

    public void setUpdateInfo(String info) {
        updateInfo.setText(info);
    }

    /**
     * Finds the first Activity in the ContextWrapper chain and requires it to be neither finishing
     * nor destroyed; a context with no Activity underneath counts as valid.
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
    /**
     * Skips showing when the owning Activity is gone, and logs any exception from the window
     * rather than letting it propagate.
     */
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
            // Not checked against the Activity: a finishing one must still remove its window.
            super.dismiss();
        } catch (Exception e) {
            Log.e("DialogSafe", "dismiss dialog exception", e);
        }
    }

}
