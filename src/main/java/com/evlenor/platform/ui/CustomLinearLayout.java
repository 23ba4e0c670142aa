/*
 * Shows a marker image inside this LinearLayout only while one of its direct EditText children has
 * focus. The two-argument constructor, which XML inflation uses, adds the hidden marker first, and
 * onFinishInflate then gives each EditText a listener that toggles it.
 */
package com.evlenor.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlenor.utils.ui.ResUtils;

public class CustomLinearLayout extends LinearLayout {
	
	private ImageView imageView;
	
	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		imageView = new ImageView(context);
		
		imageView.setBackgroundResource(ResUtils.getResId(context,"drawable","gowan_login_register_org_line"));
		
		// INVISIBLE rather than GONE keeps the marker's space reserved, so sibling views do not
		// shift when focus changes.
		imageView.setVisibility(View.INVISIBLE);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		addView(imageView, layoutParams);
	}

	public CustomLinearLayout(Context context) {
		super(context);
		
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		// Only direct children are checked, so a nested EditText is skipped, and each matched
		// EditText loses any focus listener set on it before.
		for(int i=0;i<getChildCount();i++) {
			
			View view = getChildAt(i);
			if (view instanceof EditText) {
				EditText editText = (EditText)view;
				editText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						
				        if(hasFocus) {
				        	imageView.setVisibility(View.VISIBLE);
				        } else {
				        	imageView.setVisibility(View.INVISIBLE);
				        }
					}
				});
				
			}
		}
	}
}
