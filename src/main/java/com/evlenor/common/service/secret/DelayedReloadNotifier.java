/*
 * Runnable for a background thread that marks a reload as pending on SecretActivity, sleeps 180
 * seconds, then sends message 1000 to the given handler and clears the flag.
 */
package com.evlenor.common.service.secret;

import android.os.Handler;

// 等待三分钟后通知重新加载页面
class DelayedReloadNotifier implements Runnable {

    private final SecretActivity activity;
    private final Handler handler;

    DelayedReloadNotifier(final SecretActivity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            activity.isReloadDone = true;
            Thread.sleep(1000L * 180);

            handler.sendEmptyMessage(1000);
            activity.isReloadDone = false;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
