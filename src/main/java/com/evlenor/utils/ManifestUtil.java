/*
 * Reads the app's own package name, label, version and manifest meta-data through the Context's
 * PackageManager and resources. The version getters share getPackageInfo and the meta-data getters
 * share getMetaData. Both helpers log a NameNotFoundException and return null instead of throwing.
 * The public methods turn that null into "" or 0, so callers never have to handle an exception for
 * a missing package.
 */
package com.evlenor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evlenor.utils.futils.LoggerUtil;

/**
 * 读取应用包信息和 AndroidManifest 中的 meta-data
 */
public class ManifestUtil {

    /** 游戏id 的 meta-data 名称 */
    public static final String META_GAME_ID = "GOWAN_GAMEID";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** 应用名称（PackageManager 读取的 label） */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }

    /** 应用名称（label 对应的字符串资源），没有资源时返回 "" */
    public static String getLabelRes(Context context) {
        // labelRes is 0 when the manifest label is a literal string rather than a string resource,
        // so the lookup is skipped and "" returned instead of asking Resources for id 0.
        int labelRes = context.getApplicationInfo().labelRes;
        if (labelRes == 0) {
            return "";
        }
        return context.getResources().getString(labelRes);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A result of 0 means the package info could not be read, not a real version code.
        return info == null ? 0 : info.versionCode;
    }

    /** 游戏版本，即 versionName */
    public static String getGameVersion(Context context) {
        return getVersionName(context);
    }

    /** meta-data GOWAN_GAMEID，没有时返回 "" */
    public static String getGameId(Context context) {
        Bundle metaData = getMetaData(context);
        // The manifest stores a digits-only meta-data value as an Integer, so get() returns Object
        // and String.valueOf turns it into text, e.g. 1234 becomes "1234".
        if (metaData == null || metaData.get(META_GAME_ID) == null) {
            return "";
        }
        return String.valueOf(metaData.get(META_GAME_ID));
    }

    /** 整数 meta-data，没有时返回0 */
    public static int getMetaInt(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return 0;
        }
        // getInt falls back to 0 both when the key is absent and when the stored value is not an
        // Integer, such as a text value.
        return metaData.getInt(key, 0);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LoggerUtil.d(e);
        }
        return null;
    }

    private static Bundle getMetaData(Context context) {
        try {
            // GET_META_DATA is required, because without it ApplicationInfo.metaData is not filled
            // in; it can still be null when the manifest declares no meta-data.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LoggerUtil.d(e);
        }
        return null;
    }
}
