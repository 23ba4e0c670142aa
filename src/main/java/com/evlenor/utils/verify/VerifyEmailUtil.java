/*
 * Masks the local part of an email address for display.
 */
package com.evlenor.utils.verify;

/**
 * 邮箱工具
 */
public class VerifyEmailUtil {

    /**
     * 显示用的邮箱：@前只保留前两位（一位或两位时保留第一位），其余换成****，如 ab****@qq.com。
     * 不含@时原样返回
     */
    public static String getDisplayEmail(String email) {
        int at = email.indexOf('@');
        // at <= 0 covers both a missing @ and an address that starts with @.
        if (at <= 0) {
            return email;
        }
        int keep = at > 2 ? 2 : 1;
        return email.substring(0, keep) + "****" + email.substring(at);
    }
}
