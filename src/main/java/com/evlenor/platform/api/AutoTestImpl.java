/*
 * Stores the most recent Activity passed to setActivity in a static field shared by AutoTestEvent.
 */
package com.evlenor.platform.api;

import android.app.Activity;

public class AutoTestImpl {
	private static Activity mActivity = null;

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	public static void AutoTestEvent(String label) {
	}
}
