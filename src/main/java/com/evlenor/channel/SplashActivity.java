/*
 * Shows a black full-screen overlay window for two seconds at launch, then hands off to CQSDK's
 * user-agreement step. When that step calls back, it starts the activity class named by the
 * QX_MAIN manifest metadata and finishes itself. showHealthySplash owns the overlay through the
 * splashView and windowManager fields, which its delayed handler later reads to remove it. Control
 * moves through nested callbacks: splash timeout, then agreement result, then a UI-thread launch.
 */
package com.evlenor.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlenor.common.CQSDK;
import com.evlenor.utils.callback.Callback1;

public class SplashActivity extends Activity {

    /**
     * Overlay root, built once by showHealthySplash. A non-null value stops a later call from
     * adding a second overlay, but that call still schedules another timeout and callback.
     */
    RelativeLayout splashView;
    /**
     * Set during overlay setup even when addView is skipped. The handler uses it to remove the
     * overlay, and null means setup never ran.
     */
    WindowManager windowManager;

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agreement prompt begins only after the splash delay fires, and the game activity
        // starts only after the agreement callback. runOnUiThread keeps the launch on the main
        // thread whichever thread the SDK calls back on.
        showHealthySplash(this, new Callback1() {
            @Override
            public void onCallBack(Object o) {
                CQSDK.getInstance().userAgreement(SplashActivity.this, new Callback1() {
                    @Override
                    public void onCallBack(Object o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goGameActivity();
                                // goGameActivity finishes only when the launch succeeds, so this
                                // call is what closes the splash when the class lookup fails.
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }


    public void showHealthySplash(final Activity activity, final Callback1 callback) {
        // Removes the splash overlay after the delay, then continues via the callback
        final Handler handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Both fields are filled in by the setup Runnable, so if setup never ran
                        // there is nothing to hide or remove.
                        if (splashView != null && windowManager != null) {
                            splashView.setVisibility(android.view.View.GONE);
                            splashView.removeAllViews();
                            try {
                                boolean isDestroyed = activity.isDestroyed();
                                // Removal is skipped for a destroyed activity, whose windows are
                                // already gone, and any exception from it is only logged.
                                if (!isDestroyed)
                                    windowManager.removeView(splashView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // This handler runs on the main looper, so runOnUiThread above executes its
                // Runnable inline and the overlay is gone before the callback fires.
                callback.onCallBack(null);
            }
        };

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (splashView == null) {
                    splashView = new RelativeLayout(activity);
                    splashView.setBackgroundColor(Color.BLACK);
                    splashView.setLayoutParams(
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));
                    // No image is ever assigned to this view, so the overlay appears as plain
                    // black.
                    ImageView watermarkImageView = new ImageView(activity);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    splashView.addView(watermarkImageView, lp2);


                    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    // FLAG_NOT_FOCUSABLE keeps input focus on the activity window underneath. The
                    // width, height and top-left gravity make the overlay cover the whole screen
                    // from the origin.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    windowManager = (WindowManager) activity.getSystemService(WINDOW_SERVICE);
                    try {
                        boolean isDestroyed = activity.isDestroyed();
                        // Adding to a finishing or destroyed activity is skipped, and any addView
                        // failure is only logged. Either way the timeout below is still posted, so
                        // the flow continues without an overlay.
                        if (!activity.isFinishing() && !isDestroyed)
                            windowManager.addView(splashView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The message code is never read; only the 2000 ms delay matters, after which
                // handleMessage runs on the main looper.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        });


    }


    public void goGameActivity() {
        try {
            // The class name comes from manifest metadata. An unknown name throws
            // ClassNotFoundException, which is only logged, so no activity starts and this
            // activity does not finish here.
            Class<?> mainClass = Class.forName(getMainActivityName(this));
            Intent intent = new Intent(this, mainClass);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getMainActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_META_DATA is what makes metaData get filled in; without that flag the bundle
            // comes back null.
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String key = "QX_MAIN";
            // Yields an empty string when the key or all metadata is absent, as when the package
            // lookup fails, so goGameActivity only logs the missing class.
            return appinfo.metaData == null ? "" : appinfo.metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

}
