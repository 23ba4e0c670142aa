/*
 * Thin typed wrappers over one private SharedPreferences file. Each getter falls back to a fixed
 * default, and each setter writes with apply, so the new value is visible in memory at once but
 * reaches disk later. A null context falls back to the one stored by setContext.
 */
package com.evlenor.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写。无论传入哪个 Context，都读写同一个文件。
 * 取不到值时返回 ""、0、false。
 */
public class SpUtils {

    /** 本次会话获取到的oaid记录（调试用），与 gowan_oaid、qx_oaid_cem 不同 */
    public static final String KEY_OAID = "key_oaid_log";

    private static final String SP_NAME = "evlenor_sdk_sp";

    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    private static SharedPreferences getSp(Context context) {
        // Either the argument or setContext must supply a context; with both null, the call on ctx
        // fails.
        Context ctx = context != null ? context : mContext;
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
