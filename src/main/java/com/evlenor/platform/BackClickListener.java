/*
 * Handles taps on SecretActivity's back image: steps the given WebView back one page when it has
 * history, then hides that image.
 */
package com.evlenor.platform;

import android.view.View;
import android.webkit.WebView;

class BackClickListener implements View.OnClickListener {
	final SecretActivity outer;

	final WebView view;

	 BackClickListener(final SecretActivity outer, final WebView view) {
		this.outer = outer;
		this.view = view;
	}

	public void onClick(final View v) {
		if (this.view.canGoBack()) {
			this.view.goBack();
			this.outer.imgBack.setVisibility(View.GONE);
		}

	}

}
