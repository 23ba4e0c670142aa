/*
 * Runnable that marks a reload as pending on SecretActivity, sleeps 180 seconds on its own thread,
 * then reloads the activity's web view and clears the flag.
 */
package com.evlenor.common.service.secret;

// 等待三分钟后直接重新加载页面
class DelayedReloader implements Runnable {

    private final SecretActivity activity;

    DelayedReloader(final SecretActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.isReloadDone = true;
            Thread.sleep(1000L * 180);

            activity.getProgressWebView().reload();
            activity.isReloadDone = false;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
