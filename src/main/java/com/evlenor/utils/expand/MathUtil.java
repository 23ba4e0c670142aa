/*
 * Number helpers, here a dotted version comparison built on a lenient per-segment parser.
 */
package com.evlenor.utils.expand;

/**
 * 数值工具
 */
public class MathUtil {

    /**
     * 比较版本号（按"."分段逐段比较数字，缺少的段按0算）。
     * 当 newVersion 比 oldVersion 新时返回 true；相同、更旧或任一为空时返回 false
     */
    public static boolean compareVersions(String newVersion, String oldVersion) {
        if (newVersion == null || oldVersion == null) {
            return false;
        }
        String[] newParts = newVersion.trim().split("\\.");
        String[] oldParts = oldVersion.trim().split("\\.");
        int count = Math.max(newParts.length, oldParts.length);
        for (int i = 0; i < count; i++) {
            // Missing segments count as 0, so "1.2" against "1.2.0" is equal and returns false.
            // "1.10" beats "1.9" because segments compare as numbers, not text.
            long n = i < newParts.length ? toNumber(newParts[i]) : 0;
            long o = i < oldParts.length ? toNumber(oldParts[i]) : 0;
            if (n != o) {
                return n > o;
            }
        }
        return false;
    }

    /**
     * 取版本段开头的数字，如 "3-beta" 为 3，没有数字为 0
     */
    private static long toNumber(String part) {
        long value = 0;
        // Parsing stops at the first non-digit, so a segment starting with a letter, like "beta",
        // reads as 0.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }
}
