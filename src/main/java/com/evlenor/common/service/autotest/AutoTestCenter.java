/*
 * Forwards auto-test event strings: each event is logged, then handed, with the Activity saved by
 * setActivity, to a public static method of this class that is looked up by reflection. Any lookup
 * or call failure only writes an error log.
 */
package com.evlenor.common.service.autotest;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evlenor.utils.futils.FLoggerUtil;

import java.lang.reflect.Method;

public class AutoTestCenter {
    private static Activity mActivity;

    public static void AutoTestEvent(String log) {
        FLoggerUtil.d("commonsdk AutoTestEvent：" + log);
        Class clazz = null;
        try {
            clazz = AutoTestCenter.class;
        } catch (Exception e) {

        }

        if (clazz != null) {
            try {
                Method method = clazz.getMethod("", Context.class, String.class);
                // A null receiver makes this a static call. mActivity stays null until setActivity
                // has run, so earlier events pass a null Context.
                method.invoke(null, mActivity, log);
            } catch (Exception e) {
                Log.e("gowan", "commonsdk dont neet autotest");
            }
        }
    }

    public static void setActivity(Activity mActivity) {
        AutoTestCenter.mActivity = mActivity;
    }
}
