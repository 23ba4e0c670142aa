/*
 * Decodes Base64 text into bytes with android.util.Base64 after trimming surrounding whitespace.
 * Malformed input is reported as a checked IOException rather than the decoder's
 * IllegalArgumentException.
 */
package com.evlenor.utils.encode;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64解码（标准字母表）。末尾的 '=' 可多可少；内容不合法时抛 IOException
 */
public class BASE64Decoder {

    public BASE64Decoder() {
    }

    public byte[] decodeBuffer(String str) throws IOException {
        String s = str.trim();
        int end = s.length();
        // Strips every trailing '=', e.g. "QQ==" becomes "QQ", which the decoder still reads as
        // one byte.
        while (end > 0 && s.charAt(end - 1) == '=') {
            end--;
        }
        try {
            return Base64.decode(s.substring(0, end), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad base-64", e);
        }
    }
}
