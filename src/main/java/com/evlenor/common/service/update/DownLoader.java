/*
 * Downloads one file over HTTP to a fixed path on a pool thread and reports the result back on the
 * main thread. Builder collects the URL and target path. download() starts at most one transfer at
 * a time, guarded by the volatile downloading flag, and save() does the blocking work. onDestroy()
 * sets a shared flag that both stops the copy loop early and drops any callback that has not run
 * yet.
 */
package com.evlenor.common.service.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.threadpool.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏更新包下载器：把 apk 下载到指定路径，结果在主线程回调
 */
public class DownLoader {

    public interface DownloadListener {
        void onSuccess(String apkPath);

        void onFailed();
    }

    private final Activity mActivity;
    private String downloadUrl;
    private String apkFileName;
    private String notificationTitle;
    private String apkPath;
    /**
     * Set in download() before the task is queued and cleared on the worker as soon as save()
     * returns. Because that happens before the result is posted, a new download may start while
     * the previous callback is still pending.
     */
    private volatile boolean downloading = false;
    private volatile boolean destroyed = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownLoader(Builder builder) {
        mActivity = builder.activity;
        downloadUrl = builder.downloadUrl;
        apkFileName = builder.apkFileName;
        notificationTitle = builder.notificationTitle;
        apkPath = builder.apkPath;
    }

    /**
     * @return false 正在下载中，本次不再重复下载
     */
    public boolean download(final DownloadListener listener) {
        // A second call while a transfer runs returns false without queuing anything or touching
        // the listener.
        if (downloading) {
            return false;
        }
        downloading = true;
        LoggerUtil.d(notificationTitle + ": " + apkFileName + " <- " + downloadUrl);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = save();
                downloading = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the posted runnable runs on the main thread, so an
                        // onDestroy() that lands between the end of the download and this point
                        // still drops the result.
                        if (destroyed || listener == null) {
                            return;
                        }
                        if (ok) {
                            listener.onSuccess(apkPath);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * Returns true only when the server answered 2xx, the whole body was copied and onDestroy()
     * was not called. Any exception, such as a malformed URL or a null path, is logged and yields
     * false.
     */
    private boolean save() {
        HttpURLConnection conn = null;
        try {
            File file = new File(apkPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Integer division keeps only the status class: 200 and 206 give 2 and pass, while 304
            // or 404 give 3 or 4 and fail before any file is opened.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // destroyed is checked before each 8 KB read, so onDestroy stops the copy after
                // the current read returns.
                while (!destroyed && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return !destroyed;
        } catch (Exception e) {
            LoggerUtil.d("apk下载失败: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void onDestroy() {
        destroyed = true;
    }

    public static class Builder {
        private final Activity activity;
        private String downloadUrl;
        private String apkFileName;
        private String notificationTitle;
        private String apkPath;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setApkFileName(String apkFileName) {
            this.apkFileName = apkFileName;
            return this;
        }

        public Builder setNotificationTitle(String notificationTitle) {
            this.notificationTitle = notificationTitle;
            return this;
        }

        public Builder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public DownLoader build() {
            return new DownLoader(this);
        }
    }
}
