/*
 * Debug-level logging under a fixed tag, switched on and off by CQLog. It has overloads for text,
 * two joined strings and throwables; the throwable overloads attach the exception so its stack
 * trace is printed.
 */
package com.evlenor.utils.futils;

import android.util.Log;

/**
 * 调试日志，受 CQLog 开关控制
 */
public class LoggerUtil {

    public static final String TAG = "LoggerUtil";

    public static void d(String msg) {
        if (CQLog.isEnabled()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * 调用处两个参数的顺序不固定（tag, msg 或 msg, tag），两者都输出
     */
    public static void d(String first, String second) {
        if (CQLog.isEnabled()) {
            Log.d(TAG, first + " : " + second);
        }
    }

    public static void d(Throwable e) {
        if (CQLog.isEnabled()) {
            Log.d(TAG, String.valueOf(e), e);
        }
    }

    public static void d(Throwable e, String tag) {
        if (CQLog.isEnabled()) {
            // tag here is text placed before the message; the Android log tag stays TAG.
            Log.d(TAG, tag + " : " + e, e);
        }
    }
}
