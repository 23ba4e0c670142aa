/*
 * Lazily created singleton holding a fixed pool of three daemon threads for network work. Tasks
 * beyond three wait in the pool's queue and run in submission order as threads free up.
 */
package com.evlenor.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络下载线程池（图片下载、激活上报），固定3个线程
 */
public class NetWorkThreadManager {

    private static final int POOL_SIZE = 3;

    private static volatile NetWorkThreadManager instance;

    private final ExecutorService executor;

    private NetWorkThreadManager() {
        executor = Executors.newFixedThreadPool(POOL_SIZE, ThreadManager.daemonThreads("NetWorkThreadManager"));
    }

    public static NetWorkThreadManager getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock, while only
        // one thread builds the instance.
        if (instance == null) {
            synchronized (NetWorkThreadManager.class) {
                if (instance == null) {
                    instance = new NetWorkThreadManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
