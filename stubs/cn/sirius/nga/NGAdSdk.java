// Stand-in for the NG ad SDK entry point, written from JiuyouAdObserver's calls only.
// Init and start succeed; callbacks arrive on the main looper.
package cn.sirius.nga;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.config.NGAdConfig;

public class NGAdSdk {
    private static final NGAdManager sAdManager = new NGAdManager();
    private static volatile boolean inited = false;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, NGAdConfig config, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                inited = true;
                callback.success();
            }
        });
    }

    /** Start needs a finished init; before that it fails. */
    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (inited) {
                    callback.success();
                } else {
                    callback.fail(-1, "NGAdSdk 未初始化");
                }
            }
        });
    }

    public static NGAdManager getAdManager() {
        return sAdManager;
    }

    public static class NGAdManager {
        public NGAdBase createAdNative(Context context) {
            return new NGAdBase(context);
        }
    }
}
