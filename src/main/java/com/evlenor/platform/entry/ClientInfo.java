/*
 * Static pass-through: both methods delegate straight to QxClientInfo with the same arguments, so
 * this class holds no state of its own.
 */
package com.evlenor.platform.entry;

import android.content.Context;

import com.evlenor.common.model.QxClientInfo;

/**
 * 客户端本地状态：是否已同意隐私协议。与公共层 QxClientInfo 共用同一个记录，
 * 在任一隐私页同意过都算同意。
 */
public class ClientInfo {

    public static boolean isAgreeSecret(Context context) {
        return QxClientInfo.isAgreeSecret(context);
    }

    public static void setAgreeSecret(Context context, boolean agree) {
        QxClientInfo.setAgreeSecret(context, agree);
    }
}
