// Stand-in for the Cocos engine's CocosHelper, written from com.cocos.sdk.SDKMgr's calls only.
// The game thread is one executor thread.
package com.cocos.lib;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CocosHelper {
    private static final ExecutorService sGameThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GameThread");
            t.setDaemon(true);
            return t;
        }
    });

    public static void runOnGameThread(Runnable task) {
        // Tasks run as soon as this thread is free, not on Cocos's rendering thread at its next
        // engine frame.
        sGameThread.execute(task);
    }

    /**
     * Test hook: waits (up to timeoutMs) until every task queued on the game thread before this
     * call has run. Returns false on timeout.
     */
    public static boolean awaitGameThreadForTest(long timeoutMs) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        sGameThread.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        return done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
