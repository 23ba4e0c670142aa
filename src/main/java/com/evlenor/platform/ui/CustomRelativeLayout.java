/*
 * Adds the same focus marker to a RelativeLayout. The two-argument constructor adds a hidden
 * image, and onFinishInflate makes each direct EditText child show it while focused and hide it
 * otherwise.
 */
package com.evlenor.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlenor.utils.ui.ResUtils;

public class CustomRelativeLayout extends RelativeLayout {
	
	private ImageView imageView;
	
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		imageView = new ImageView(context);
		
		imageView.setBackgroundResource(ResUtils.getResId(context,"drawable","gowan_login_register_org_line"));
		
		imageView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With only a vertical-centre rule and no horizontal rule, RelativeLayout places the
		// marker at its left edge, where it may overlap other children placed there.
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		addView(imageView, layoutParams);
	}

	public CustomRelativeLayout(Context context) {
		super(context);
		
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		for(int i=0;i<getChildCount();i++) {
			
			View view = getChildAt(i);
			if (view instanceof EditText) {
				EditText editText = (EditText)view;
				editText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						
				        // All EditTexts share one marker, so its visibility follows the latest
				        // focus event from any of them.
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
