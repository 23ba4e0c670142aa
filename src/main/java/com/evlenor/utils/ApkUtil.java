/*
 * Works with APK files on local storage through one shared instance bound to the application
 * context. getApkInfo parses an archive with the PackageManager and returns a new ApkUtil whose
 * version holds that archive's versionName, leaving the singleton's own version untouched.
 * installApk hands a file to the system installer, and deleteLocalPathApk removes it.
 */
package com.evlenor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evlenor.utils.futils.LoggerUtil;

import java.io.File;

/**
 * apk 工具：读取本地 apk 信息、安装、删除。getApkInfo 返回的实例描述该 apk（version 为其 versionName）。
 */
public class ApkUtil {

    private static ApkUtil instance;

    private final Context mContext;

    /** apk 的 versionName */
    public String version;

    private ApkUtil(Context context) {
        this.mContext = context;
    }

    public static synchronized ApkUtil getInstance(Context context) {
        if (instance == null) {
            // Storing the application context means the singleton never holds on to an Activity.
            instance = new ApkUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return apk 信息；路径为空、文件不存在或无法解析时返回 null
     */
    public ApkUtil getApkInfo(String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return null;
        }
        // Flags 0 ask only for the basic package fields, which include versionName.
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            LoggerUtil.d("无法解析安装包：" + apkPath);
            return null;
        }
        // A new object on each call, so the results for two archives can be kept side by side
        // without one overwriting the other's version.
        ApkUtil apk = new ApkUtil(mContext);
        apk.version = info.versionName;
        return apk;
    }

    /**
     * 调起系统安装器
     */
    public void installApk(String apkPath) {
        LoggerUtil.d("安装包 ---> " + apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed because mContext is the application context, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 删除本地已下载的安装包
     */
    public void deleteLocalPathApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        File file = new File(apkPath);
        if (file.exists()) {
            file.delete();
        }
    }
}
