/*
 * Display transformation for text views that shows each lowercase ASCII letter in uppercase while
 * the stored text keeps its case. ReplacementTransformationMethod replaces each character found in
 * getOriginal with the character at the same index in getReplacement. Both arrays must therefore
 * stay the same length and in matching order.
 */
package com.evlenor.utils.expand;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框小写字母显示为大写，只影响显示，不改变实际内容
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public AllCapTransformationMethod() {
    }

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
