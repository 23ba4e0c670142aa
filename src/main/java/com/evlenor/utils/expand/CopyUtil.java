/*
 * Puts a plain-text clip on the system clipboard, replacing whatever was there. The clip label is
 * always "text", and the method throws if no clipboard service is returned.
 */
package com.evlenor.utils.expand;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class CopyUtil {

    /**
     * 复制文本到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
