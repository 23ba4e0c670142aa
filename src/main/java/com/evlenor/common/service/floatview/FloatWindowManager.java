/*
 * Keeps a single floating button window and its layout params in static fields across calls.
 * createLogoWindow adds the window once, with overlay params at the given location, and on every
 * call schedules one delayed main-thread task that re-applies the stored position while the
 * activity is alive. removeLogoWindow cancels that task and removes the view. The WindowManager is
 * cached from the first context passed in, and switchPopupWindow only throttles clicks to one per
 * 500 ms.
 */
package com.evlenor.common.service.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.evlenor.utils.futils.LoggerUtil;

import java.lang.ref.WeakReference;

public class FloatWindowManager {
    /**
     * Created once and never cleared, so a window recreated after removal reuses the last params;
     * the location argument only matters the first time.
     */
    public static LayoutParams logoWindowParams;

    private static FloatWindow logoWindow;

    private static Runnable updateWindowRunnable;

    private static WindowManager mWindowManager;
    private static final String TAG = "FloatWindowManager";

    private static int mChannalId = 0;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Object lock = new Object();

    private static int logoType ;

    public static void createLogoWindow(final Activity activity, int[] location, int type) {
        logoType = type;
        try {
            LoggerUtil.d(TAG,"createLogoWindow");
            Context applicationContext = activity.getApplicationContext();
            WindowManager windowManager = getWindowManager(applicationContext);
            // Only the first call, or the first call after removal, creates and adds the view;
            // later calls only reschedule the position update.
            if (logoWindow == null) {
                logoWindow = new FloatWindow(activity);
                logoWindow.setClickable(true);

                // Width and height come from FloatWindow's statics, so the FloatWindow must be
                // constructed before this block runs.
                if (logoWindowParams == null) {
                    logoWindowParams = new LayoutParams();
                    logoWindowParams.type = LayoutParams.TYPE_PHONE;
                    logoWindowParams.format = PixelFormat.RGBA_8888;
                    // Not focusable and not touch-modal: the overlay takes no key focus, and
                    // touches outside it reach the windows behind it.
                    logoWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                    logoWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                    logoWindowParams.width = FloatWindow.viewWidth;
                    logoWindowParams.height = FloatWindow.viewHeight;
                    logoWindowParams.x = location[0];
                    logoWindowParams.y = location[1];
                }
                logoWindow.setParams(logoWindowParams);
                try {
                    windowManager.addView(logoWindow, logoWindowParams);
                } catch (RuntimeException e) {
                    // Not added: forgotten, so a later call tries again and removal skips it.
                    logoWindow = null;
                    throw e;
                }
            }
            // A weak reference, so the pending runnable does not keep a finished activity alive.
            final WeakReference<Activity> activityRef = new WeakReference<>(activity);
            if (updateWindowRunnable != null) {
                // Cancels any earlier pending update so that at most one is queued.
                mainHandler.removeCallbacks(updateWindowRunnable);
            }
            updateWindowRunnable = new Runnable() {
                @Override
                public void run() {
                    Activity activity = activityRef.get();
                    if (activity == null) return;

                    boolean isDestroyed = activity.isDestroyed();
                    // Skips the update once the activity is finishing or destroyed.
                    if (activity.isFinishing() || isDestroyed) return;

                    int flag = activity.getWindow().getAttributes().flags;
                    if (logoWindow != null) logoWindow.updateInitWindow(logoWindowParams.x,logoWindowParams.y);
                }
            };
            mainHandler.postDelayed(updateWindowRunnable, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at class load time, so a call within 500 ms of class loading is rejected.
     */
    private static long time = System.currentTimeMillis();

    public static void switchPopupWindow(Activity context) {
        long curtime = System.currentTimeMillis();
        // Only an accepted call moves the timestamp; a rejected call logs that the click was too
        // frequent and leaves the window open unchanged.
        if (curtime - time > 500){
            time = curtime;
        }else {
            LoggerUtil.d(TAG,"点击太频繁，改点击无效");
        }
    }

    public static void removeLogoWindow(Context context) {
        try {
            // The pending update is cancelled before the view is removed, so the runnable cannot
            // touch a detached view.
            if (updateWindowRunnable != null) {
                mainHandler.removeCallbacks(updateWindowRunnable);
                updateWindowRunnable = null;
            }

            if (logoWindow != null) {
                WindowManager windowManager = getWindowManager(context.getApplicationContext());
                windowManager.removeView(logoWindow);
                logoWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first context's service is cached and returned for every later context; if
     * getSystemService throws on the first call, null is returned.
     */
    public static WindowManager getWindowManager(Context context) {
        try {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mWindowManager;
    }
}
