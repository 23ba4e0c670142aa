/*
 * Bound service that owns at most one FlyingBallView and forwards display, hide and removal calls
 * to it. A client binds, gets the service from the binder's getService, and must call init with an
 * Activity before the forwarding methods do anything. Until then, and after destroy, every call
 * does nothing and isDisappear reports true. The view is torn down whenever it is replaced or
 * removed, and when the service itself is destroyed.
 */
package com.evlenor.platform.ui.floatview;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 承载悬浮球 FlyingBallView 的 Service，由 FlyingBall 绑定，各调用转给悬浮球。
 */
public class FlyingBallService extends Service {

    /**
     * One binder for each service instance, so every client that binds receives the same object
     * and therefore the same service.
     */
    private final FlyingBallServiceBinder binder = new FlyingBallServiceBinder();
    private FlyingBallView flyingBallView;

    public class FlyingBallServiceBinder extends Binder {
        public FlyingBallService getService() {
            return FlyingBallService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void init(Activity activity, boolean isLandscape) {
        // Destroying the old view before building a new one means a second init call, for example
        // with a different isLandscape, does not leave an earlier ball attached.
        if (flyingBallView != null) {
            flyingBallView.destroy();
        }
        flyingBallView = new FlyingBallView(activity, isLandscape);
    }

    public void displayFull(Activity activity) {
        if (flyingBallView != null) {
            flyingBallView.displayFull(activity);
        }
    }

    public void displaySmall() {
        if (flyingBallView != null) {
            flyingBallView.displaySmall();
        }
    }

    public void hidePopupWindow() {
        if (flyingBallView != null) {
            flyingBallView.hidePopupWindow();
        }
    }

    public void disappear() {
        if (flyingBallView != null) {
            flyingBallView.disappear();
        }
    }

    public boolean isDisappear() {
        // With no view there is nothing on screen, so having no view counts as disappeared.
        return flyingBallView == null || flyingBallView.isDisappear();
    }

    /**
     * 移除悬浮球。
     */
    public void destroy() {
        if (flyingBallView != null) {
            flyingBallView.destroy();
            // Clearing the field makes repeated destroy calls, including the one from onDestroy,
            // do nothing.
            flyingBallView = null;
        }
    }

    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }
}
