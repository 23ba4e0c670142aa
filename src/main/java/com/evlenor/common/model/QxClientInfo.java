package com.evlenor.common.model;

import android.content.Context;

import com.evlenor.utils.storage.SpUtils;

/**
 * 客户端本地状态：是否已同意隐私协议。
 */
public class QxClientInfo {

    private static final String KEY_AGREE_SECRET = "qx_agree_secret";

    public static boolean isAgreeSecret(Context context) {
        return SpUtils.getBooleanValue(context, KEY_AGREE_SECRET);
    }

    /**
     * 写入后同一进程内立即可读（同意广播紧接着就会读取）。
     */
    public static void setAgreeSecret(Context context, boolean agree) {
        SpUtils.setBooleanValue(context, KEY_AGREE_SECRET, agree);
    }
}
