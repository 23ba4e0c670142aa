/*
 * Lazily created singleton that shows short toasts from any thread, switching to the main thread
 * through a Handler bound to the main looper.
 */
package com.evlenor.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 单例。init 之前调用 showToast 不显示；可在任意线程调用。
 */
public class ToastUtil {

    private static ToastUtil toastUtil;

    private Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * synchronized guards the lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized ToastUtil getToastUtil() {
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }
        return toastUtil;
    }

    public void init(Context context) {
        // Keeping the application context means no Activity stays referenced.
        mContext = context.getApplicationContext();
    }

    public void showToast(String msg) {
        // Reading the field once keeps one context for the whole call, even if init runs
        // concurrently.
        final Context context = mContext;
        if (context == null) {
            return;
        }
        final String text = msg == null ? "" : msg;
        // On the main thread the toast is shown now; from any other thread it is posted and shown
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
