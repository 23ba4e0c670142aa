/*
 * Stores one user's cached fields under fixed keys in a private preferences file, always opened
 * through the application context. setUserInfo writes all eight fields, setUser writes only the
 * name and password, deleteUserInfo wipes the file and deleteUserPhone blanks the phone.
 * getUserInfo rebuilds a UserInfoInCache from whatever keys exist, filling defaults for the rest.
 */
package com.evlenor.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlenor.platform.entry.User;
import com.evlenor.platform.entry.UserInfoInCache;

/**
 * SharedPreferences 中保存的当前用户（用户文件之外的一份副本）。
 */
public class UserSharedPreUtil {

    private static final String SP_NAME = "gowan_user_info";

    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_STOKEN = "stoken";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOGIN_TIMES = "login_times";

    private static SharedPreferences getSp(Context context) {
        // Using the application context ties the preferences to the app rather than to a
        // short-lived Activity; every method opens the same file.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 从不返回 null：没有保存时各项为空。
     */
    public static UserInfoInCache getUserInfo(Context context) {
        SharedPreferences sp = getSp(context);
        // The "" and 0 defaults mean a partly written store, for example after only setUser, still
        // yields a full object with phone, stoken and the other fields empty.
        UserInfoInCache info = new UserInfoInCache(sp.getString(KEY_USER_NAME, ""), sp.getString(KEY_PASSWORD, ""));
        info.setPhone(sp.getString(KEY_PHONE, ""));
        info.setStoken(sp.getString(KEY_STOKEN, ""));
        info.setUserId(sp.getString(KEY_USER_ID, ""));
        info.setLoginTimeStr(sp.getString(KEY_LOGIN_TIME, ""));
        info.setLoginType(sp.getInt(KEY_LOGIN_TYPE, 0));
        info.setLoginTimes(sp.getLong(KEY_LOGIN_TIMES, 0L));
        return info;
    }

    public static void setUserInfo(Context context, UserInfoInCache info) {
        if (info == null) return;
        // apply writes to disk in the background, but SharedPreferences updates its in-memory copy
        // at once, so a getUserInfo right after this sees the new values.
        getSp(context).edit()
                .putString(KEY_USER_NAME, info.getUserName())
                .putString(KEY_PASSWORD, info.getUserPassword())
                .putString(KEY_PHONE, info.getPhone())
                .putString(KEY_STOKEN, info.getStoken())
                .putString(KEY_USER_ID, info.getUserId())
                .putString(KEY_LOGIN_TIME, info.getLoginTimeStr())
                .putInt(KEY_LOGIN_TYPE, info.getLoginType())
                .putLong(KEY_LOGIN_TIMES, info.getLoginTimes())
                .apply();
    }

    /**
     * 只保存用户名和密码。
     */
    public static void setUser(Context context, User user) {
        if (user == null) return;
        // Keys not written here keep whatever they held before.
        getSp(context).edit()
                .putString(KEY_USER_NAME, user.getName())
                .putString(KEY_PASSWORD, user.getPassword())
                .apply();
    }

    public static void deleteUserInfo(Context context) {
        // Removes every key, so the next getUserInfo returns an object filled only with defaults.
        getSp(context).edit().clear().apply();
    }

    /**
     * 只清空手机号，用户名保留。
     */
    public static void deleteUserPhone(Context context) {
        getSp(context).edit().putString(KEY_PHONE, "").apply();
    }
}
