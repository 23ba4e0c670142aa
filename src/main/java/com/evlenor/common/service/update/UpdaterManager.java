/*
 * Decides whether to offer an app update and carries it from the dialog through to installation.
 * update() first checks a previously downloaded APK, whose path is kept in shared preferences. If
 * that APK is newer than the running version and matches the online version, update() offers a
 * direct install; otherwise it deletes the file and compares the online version itself.
 * showUpdateDialog wires the dialog buttons: "later" dismisses, while "update" installs the cached
 * APK or starts a DownLoader, whose listener stores the downloaded path and installs it. One
 * shared instance holds the latest Activity, the force flag and the active downloader.
 */
package com.evlenor.common.service.update;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import com.evlenor.common.service.update.view.UpdateDialog;
import com.evlenor.utils.ApkUtil;
import com.evlenor.utils.ManifestUtil;
import com.evlenor.utils.device.SDCardHelper;
import com.evlenor.utils.expand.MathUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.storage.SpUtils;
import com.evlenor.utils.ui.ToastUtil;

import java.io.File;

/**
 * 更新管理类
 *
 */
public class UpdaterManager {

    //单例
    private static UpdaterManager manager;

    // Activity
    Activity mActivity;

    // Update info dialog
    UpdateDialog dialog;

    /**
     * The downloader from the most recent update-button click; each click replaces it, and
     * onDestroy tears down only this last one.
     */
    DownLoader downLoader;

    /**
     * Force flag of the most recently built dialog. The click handler reads this shared field, not
     * its own captured flag, so building another dialog changes whether an earlier one closes
     * after starting a download.
     */
    boolean mForce;

    /**
     * Shared-preferences key holding the path of the downloaded APK; writing null forgets it.
     */
    String KEY_CACHE_APK_PATH = "KEY_CACHE_APK_PATH";
    /**
     * Base name used both as the downloader's file name and in the .apk path built by
     * getApkFilePath.
     */
    private static String APK_NAME = "game";

    private UpdaterManager(Activity activity) {
        this.mActivity = activity;

    }

    /**
     * Creates the single instance on the first call, then always rebinds it to the given Activity,
     * so preference access and installs use the most recent caller.
     */
    public static UpdaterManager getInstance(Activity activity) {
        if (manager == null) {
            manager = new UpdaterManager(activity);
        }
        manager.mActivity = activity;
        return manager;
    }

    /**
     * update_level 1 shows an optional dialog and 2 a forced one without the later button; any
     * other level shows nothing.
     */
    public void update(int update_level, String onlineVersion, String onlineUrl, String onlineMsg) {
        // 检测是否已经下载,
        String versionName = ManifestUtil.getVersionName(mActivity);
        String filePath = getCacheApkPath();
        // A null result means no usable APK is at the cached path, so the code goes straight to
        // the online comparison.
        ApkUtil apkUtil = ApkUtil.getInstance(mActivity).getApkInfo(filePath);
        if (apkUtil != null) {
            // The cached APK is reused only when it is newer than the installed version and
            // exactly equals the online one. For example, with 1.0 installed, 1.2 cached and 1.2
            // online it is offered; with 1.3 online it is deleted instead.
            if (MathUtil.compareVersions(apkUtil.version, versionName) && onlineVersion.equals(apkUtil.version)) {
                if (update_level == 1) {
                    showUpdateDialog(mActivity, onlineMsg + "\n最新安装包已下载，可直接安装", false);
                } else if (update_level == 2) {
                    showUpdateDialog(mActivity, onlineMsg + "\n最新安装包已下载，可直接安装", true);
                }
                // Skips the online comparison; the dialog gets no URL, so its update button
                // installs from the cached path.
                return;
            } else {
                // The outdated package is deleted and its stored path cleared, so the next check
                // does not find it again.
                ApkUtil.getInstance(mActivity).deleteLocalPathApk(filePath);
                setCacheApkPath(null);
            }
        }

        // 判断是否需要更新
        if (MathUtil.compareVersions(onlineVersion, ManifestUtil.getVersionName(mActivity))) {
            // 需要更新
            String tip = "更新提示";
            // An empty server message falls back to the generic tip text.
            if (!TextUtils.isEmpty(onlineMsg)) {
                tip = onlineMsg;
            }

            if (update_level == 1) {
                showUpdateDialog(mActivity, tip, onlineUrl, false);
            }
            if (update_level == 2) {
                showUpdateDialog(mActivity, tip, onlineUrl, true);
            }
        } else {
            LoggerUtil.d("不需要更新");
        }
    }

    /**
     * Used for the cached-APK case, so it passes a null download URL.
     */
    public UpdateDialog showUpdateDialog(Activity context, String info, boolean updateForce) {
        return showUpdateDialog(context, info, null, updateForce);
    }

    /**
     * Records the Activity and force flag on the shared instance before building the dialog,
     * because the click listener and the download callbacks read those fields later.
     */
    public UpdateDialog showUpdateDialog(final Activity context, String info, final String url, final boolean updateForce) {
        this.mActivity = context;

        this.mForce = updateForce;
        // A null or finishing Activity still gets a dialog object back, but that dialog has no
        // text or listener and is not shown.
        if (context == null || context.isFinishing()) {
            return new UpdateDialog(context, updateForce);
        }
        final UpdateDialog dialog = new UpdateDialog(context, updateForce);
        dialog.setUpdateInfo(info);
        dialog.setCancelable(false);
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buttons are told apart by the integer tags set in UpdateDialog: 0 for later,
                // 1 for update now.
                int id = (Integer) v.getTag();
                switch (id) {
                    case 0:// 稍后再说
                        dialog.dismiss();
                        break;
                    case 1:// 马上升级
                        // Checks the file on disk as well as the stored path, because the
                        // preference can outlive the file.
                        if (!TextUtils.isEmpty(getCacheApkPath()) && new File(getCacheApkPath()).exists()) {
                            // 已经存在apk，直接去安装
                            ApkUtil.getInstance(mActivity).installApk(getCacheApkPath());
                            return;
                        } else {
                            downLoader = new DownLoader.Builder(mActivity)
                                    .setDownloadUrl(url)//下载地址
                                    .setApkFileName(APK_NAME)//文件名称
                                    .setNotificationTitle("游戏更新")//通知标题
                                    .setApkPath(getApkFilePath(mActivity))//文件路径
                                    .build();
                            // A false return from download is reported to the user as a download
                            // already in progress.
                            if (downLoader.download(downloadListener)) {
                                ToastUtil.getToastUtil().showToast("开始下载游戏!");
                            } else {
                                ToastUtil.getToastUtil().showToast("下载中，请稍等");
                            }
                        }
                        // A forced dialog stays open after the download starts, so the user cannot
                        // carry on without updating.
                        if (!mForce) {
                            dialog.dismiss();
                        }
                        break;
                }

            }
        });
        if (!getActivity(context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shared callback for every download. On success it remembers the path for later checks and
     * installs the APK at once; on failure it clears the stored path.
     */
    DownLoader.DownloadListener downloadListener = new DownLoader.DownloadListener() {

        @Override
        public void onSuccess(String apkPath) {
            setCacheApkPath(apkPath);
            ApkUtil.getInstance(mActivity).getApkInfo(apkPath).installApk(apkPath);
        }

        @Override
        public void onFailed() {
            setCacheApkPath(null);
        }
    };

    /**
     * 返回apk文件路径
     */
    public static String getApkFilePath(Activity context) {
        // The APK goes in the app's private files directory from SDCardHelper, as <dir>/game.apk.
        return SDCardHelper.getSDCardPrivateFilesDir(context, null) + File.separator + APK_NAME + ".apk";
    }

    public String getCacheApkPath() {
        return SpUtils.getStringValue(mActivity, KEY_CACHE_APK_PATH);
    }

    public void setCacheApkPath(String cacheApkPath) {
        SpUtils.setStringValue(mActivity, KEY_CACHE_APK_PATH, cacheApkPath);
    }

    /**
     * Walks the base contexts until it finds an Activity; returns null when the chain ends without
     * one.
     */
    private static Activity getActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * Releases the current downloader, if a download was ever started.
     */
    public void onDestroy() {
        if (downLoader != null)
            downLoader.onDestroy();
    }
}
