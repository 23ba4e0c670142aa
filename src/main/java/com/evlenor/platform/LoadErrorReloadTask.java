/*
 * Runnable that schedules one delayed reload of the SecretActivity web view. It reads and writes
 * outer's progressWebView and isReloadDone fields directly, so those fields must stay reachable
 * from this package.
 */
package com.evlenor.platform;

class LoadErrorReloadTask implements Runnable {
    final SecretActivity outer;

    LoadErrorReloadTask(final SecretActivity outer) {
        this.outer = outer;
    }

    /**
     * Blocks the calling thread for 180000 ms (three minutes) with the guard set, then reloads on the UI
     * thread (the web view's own) and clears it.
     */
    public void run() {
        try {
            outer.isReloadDone = true;
            Thread.sleep(180000L);
            outer.runOnUiThread(new Runnable() {
                public void run() {
                    if (outer.progressWebView != null) { // null once the page is destroyed
                        outer.progressWebView.reload();
                    }
                }
            });
            outer.isReloadDone = false;
        } catch (InterruptedException e) {
            // An interrupted sleep lands here: no reload is posted and isReloadDone stays true.
            e.printStackTrace();
        }

    }

}
