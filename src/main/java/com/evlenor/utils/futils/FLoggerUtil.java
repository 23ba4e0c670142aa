/*
 * Sends messages to android.util.Log under one fixed tag at debug, info, verbose, warning or error
 * level. Each write is skipped unless CQLog is enabled. String.valueOf makes a null message print
 * as "null" instead of throwing. Ex also passes the throwable so its stack trace is logged.
 */
package com.evlenor.utils.futils;

import android.util.Log;

/**
 * 流程日志，受 CQLog 开关控制
 */
public class FLoggerUtil {

    public static final String TAG = "FLoggerUtil";

    public static void d(Object msg) {
        if (CQLog.isEnabled()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * 调用处两个参数的顺序不固定（tag, msg 或 msg, tag），两者都输出
     */
    public static void d(String first, String second) {
        if (CQLog.isEnabled()) {
            // The two strings are joined with " : ", e.g. ("login", "ok") logs "login : ok".
            Log.d(TAG, first + " : " + second);
        }
    }

    public static void i(String msg) {
        if (CQLog.isEnabled()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (CQLog.isEnabled()) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (CQLog.isEnabled()) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (CQLog.isEnabled()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void Ex(Throwable e) {
        if (CQLog.isEnabled()) {
            Log.e(TAG, String.valueOf(e), e);
        }
    }
}
