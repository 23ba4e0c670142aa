/*
 * Process-wide mutable static settings: three boolean switches that start as false, and two ad app
 * credential strings.
 */
package com.evlenor.common;

/**
 * 本地配置
 */
public class LocalConfig {

    public static boolean igonreAntiAddictionLogin = false;

    public static boolean testAd = false;

    public static boolean goodCommentSwitch = false;

    public static String TOPON_APPID = "YOUR_TOPON_APPID";

    public static String TOPON_APPKEY = "YOUR_TOPON_APPKEY";
}
