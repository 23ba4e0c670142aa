/*
 * A bare dialog themed by a style found by name at run time, with no content of its own, so
 * callers set the content view. show skips displaying when the owning Activity is finishing or
 * destroyed. Both show and dismiss log exceptions instead of throwing them.
 */
package com.evlenor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

public class DatePickerDialog extends Dialog {

    public DatePickerDialog(Context context) {
        super(context, context.getResources().getIdentifier("gowan_gift_dialog", "style",
                context.getPackageName()));
    }

    /**
     * Walks the wrapper chain to the first Activity, whose state decides; if no Activity is found,
     * show goes ahead.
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
