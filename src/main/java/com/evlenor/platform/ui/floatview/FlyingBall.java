/*
 * Holds one shared handle to a bound FlyingBallService and forwards floating-ball display calls to
 * it. init binds the service from an Activity. When the connection arrives, the service is set up
 * with that Activity and the landscape flag, then shown full. Until then, or after a disconnect or
 * failed setup, the forwarding methods do nothing. destroy unbinds, tears down the service and
 * clears the singleton so getInstance builds a fresh one.
 */
package com.evlenor.platform.ui.floatview;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evlenor.utils.futils.LoggerUtil;

public class FlyingBall {

    private FlyingBallService flyingBallService = null;
    private static FlyingBall flyingBall = null;
    private Activity mContext = null;
    private Intent intent = null;
    private boolean isLandscape;
    private FlyingBall() {

    }

    public static FlyingBall getInstance() {
        if (flyingBall == null) {
            synchronized (FlyingBall.class) {
                flyingBall = new FlyingBall();
            }
        }
        return flyingBall;
    }

    public void destroy() {
        if (flyingBallService != null) {
            // A service is only connected after init has run, so mContext is set here.
            mContext.unbindService(serviceConnection);
            flyingBall = null;
            flyingBallService.destroy();
            flyingBallService = null;
        }
    }

    public void disappear() {
        if (flyingBallService != null) {
            flyingBallService.disappear();
        }
    }

    public void displayFull(Activity context) {
        LoggerUtil.d("showFloatWindow-displayFull");
        if (flyingBallService != null) {
            flyingBallService.displayFull(context);
        }
    }

    public void displaySmall() {
        // mContext is read before the service check, so init must have been called first.
        if (!mContext.isFinishing()) {
            if (flyingBallService != null) {
                flyingBallService.displaySmall();
            }
        }

    }

    public void hidePopupWindow() {
        if (flyingBallService != null) {
            flyingBallService.hidePopupWindow();
        }

    }

    public void init(Activity context, Boolean isLandscape) {

        mContext = context;
        this.isLandscape = isLandscape;
        intent = new Intent(mContext, FlyingBallService.class);
        try {
            mContext.bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // If the first bind throws, the connection is released and binding is retried once; a
            // failure on the retry reaches the caller.
            mContext.unbindService(serviceConnection);
            mContext.bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        }

    }

    public boolean isDisappear() {
        if (flyingBallService != null) {
            return flyingBallService.isDisappear();
        }
        // With no connected service the ball counts as gone.
        return true;
    }

    public void onStop() {

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast expects the service's own FlyingBallServiceBinder.
            flyingBallService = ((FlyingBallService.FlyingBallServiceBinder) service).getService();
            try {
                flyingBallService.init(mContext, isLandscape);
                FlyingBall.getInstance().displayFull(mContext);
            } catch (Exception e) {
                // On setup failure the binding is dropped and the reference cleared, so the
                // forwarding calls become no-ops.
                mContext.unbindService(serviceConnection);
                flyingBallService = null;
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later calls do nothing until the service connects again.
            flyingBallService = null;
        }
    };
}
