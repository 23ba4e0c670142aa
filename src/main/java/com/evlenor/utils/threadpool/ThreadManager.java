/*
 * Lazily created singleton wrapping a cached thread pool, which starts a new thread whenever none
 * is idle and reuses idle ones, so tasks never wait for a free thread. daemonThreads also supplies
 * the thread factory for NetWorkThreadManager.
 */
package com.evlenor.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用后台线程池（网络请求、文件读写等），任务都在子线程中执行
 */
public class ThreadManager {

    private static volatile ThreadManager instance;

    private final ExecutorService executor;

    private ThreadManager() {
        executor = Executors.newCachedThreadPool(daemonThreads("ThreadManager"));
    }

    /**
     * 本包线程池用的守护线程，名为 name-序号
     */
    static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            // Each factory has its own counter, so thread names in each pool start at 1, for
            // example ThreadManager-1, then ThreadManager-2.
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.getAndIncrement());
                // Daemon threads do not keep the JVM alive at exit.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static ThreadManager getInstance() {
        // Double-checked locking on the volatile field, so only the first calls take the lock.
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
