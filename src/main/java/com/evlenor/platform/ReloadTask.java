package com.evlenor.platform;

class ReloadTask implements Runnable {
    final SecretActivity outer;

    ReloadTask(final SecretActivity outer) {
        this.outer = outer;
    }

    /**
     * Blocks the calling thread for 180000 ms (three minutes) with the guard set, then reloads and
     * clears it.
     */
    public void run() {
        try {
            outer.isReloadDone = true;
            Thread.sleep(180000L);
            outer.progressWebView.reload();
            outer.isReloadDone = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

}
