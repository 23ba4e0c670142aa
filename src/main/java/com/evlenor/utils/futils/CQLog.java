/*
 * Holds the process-wide logging flag, off by default, which the logging helpers read before each
 * write. volatile makes a change made on one thread visible to log calls on other threads.
 */
package com.evlenor.utils.futils;

import android.util.Log;

/**
 * 全局日志开关。LoggerUtil 和 FLoggerUtil 只在开关打开时输出。
 */
public class CQLog {

    private static volatile boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
