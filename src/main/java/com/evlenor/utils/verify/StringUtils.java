/*
 * Exposes EncoderUtil.getEvenStr in this package by delegating the call unchanged.
 */
package com.evlenor.utils.verify;

import com.evlenor.utils.encode.EncoderUtil;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 取偶数位字符，与 EncoderUtil.getEvenStr 相同（解密key必须一致）
     */
    public static String getEvenStr(String str) {
        return EncoderUtil.getEvenStr(str);
    }
}
