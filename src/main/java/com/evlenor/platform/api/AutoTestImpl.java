package com.evlenor.platform.api;

import android.app.Activity;

public class AutoTestImpl {
	private static Activity mActivity = null;

	public static void setActivity(Activity classobj) {
		mActivity = classobj;
	}

	public static void AutoTestEvent(String label) {
	}
}
