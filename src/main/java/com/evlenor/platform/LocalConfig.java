/*
 * Process-wide static login and privacy flags; the login timestamp is volatile so a write on one
 * thread is seen by others.
 */
package com.evlenor.platform;

public class LocalConfig {

    public static boolean igonreAntiAddictionLogin;
    public static boolean oneClickvalue = false;
    public static volatile long lastTapTapLoginTime = 0;

    /**
     * 本次会话中用户已同意隐私协议
     */
    public static boolean privacyAgreed = false;
}
