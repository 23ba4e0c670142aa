/*
 * A title-less progress dialog on a transparent, dimmed window that shows a message beside a frame
 * animation, taken from a layout looked up by name. DialogHelper calls setMessage, then show, then
 * startAnimation, and stops the animation on dismiss. show() and dismiss() log exceptions instead
 * of throwing them. show() is skipped when the owning Activity is finishing or destroyed.
 */
package com.evlenor.platform.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.utils.ui.ResUtils;

class MyProgressDialog extends Dialog {
	private TextView mMessage;
	private AnimationDrawable animationDrawable;

	public MyProgressDialog(Context context){
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setDimAmount(0.8f);
		// Window features must be requested before setContentView is called, so this runs ahead of
		// inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(ResUtils.getResId(context, "layout", "gowan_loading"), null);
		mMessage = view.findViewById(ResUtils.getResId(context,"id","gowan_loading_message"));
		ImageView imageView = view.findViewById(ResUtils.getResId(context,"id","gowan_loading_img"));
		// The loading image's drawable must be an AnimationDrawable, or this cast throws and the
		// dialog is never built.
		animationDrawable = (AnimationDrawable)imageView.getDrawable();
		setContentView(view);
	}

	void setMessage(String message){
		mMessage.setText(message);
	}
	/**
	 * The isRunning checks turn repeated start or stop calls into no-ops.
	 */
	void startAnimation(){
		if(animationDrawable != null && ! animationDrawable.isRunning()){
			animationDrawable.start();
		}
	}
	void stopAnimation(){
		if(animationDrawable != null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
	}

	/**
	 * Unwraps ContextWrapper layers until an Activity is found and reports whether it is still
	 * alive. A context chain with no Activity counts as valid.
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
			// Not checked against the Activity: a finishing one must still remove its window.
			super.dismiss();
		} catch (Exception e) {
			Log.e("DialogSafe", "dismiss dialog exception", e);
		}
	}
}
