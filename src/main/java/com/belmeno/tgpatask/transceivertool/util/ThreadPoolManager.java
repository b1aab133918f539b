/*
 * Holds two app-wide executors and gives callers a way to submit background work that never
 * throws: each submit method logs and returns false instead of running the task when its executor
 * is missing, shut down or busy. init must run before either submit method, and it only builds an
 * executor that is absent or shut down. Any task an executor still rejects goes to a shared
 * handler that only logs it.
 */
package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    ThreadPoolExecutor cachedThreadPoolExecutor;
    ThreadPoolExecutor singleThreadPoolExecutor;

    /**
     * Replaces the default rejection policy, which would throw, so a rejected task is dropped
     * after logging.
     */
    RejectedExecutionHandler handler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogUtil.e(ConfigConsts.LOG_TAG, "execute runable ERROR:" + r.toString() + "," + executor.toString());
        }
    };

    /**
     * 默认设置最大缓存数为5，存活时间为10秒
     */
    int cacheMaxPoolSize = 5;
    int cacheKeepAlive = 10;
    int cacheQueueSize = 10;


    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerInstance.INSTANCE;
    }

    private ThreadPoolManager() {
    }

    public static class ThreadPoolManagerInstance {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

        private ThreadPoolManagerInstance() {
        }
    }

    public boolean executeTaskByCachedExecutor(Runnable task) {
        if (cachedThreadPoolExecutor == null || cachedThreadPoolExecutor.isShutdown() || cachedThreadPoolExecutor.isTerminating() || cachedThreadPoolExecutor.isTerminated()) {
            LogUtil.e(ConfigConsts.LOG_TAG, "cachedThreadPoolExecutor is null or shutdown");
            return false;
        }

        // Checking the queue first lets the caller see false rather than a silent drop in the
        // handler; 10 matches the queue capacity set in init.
        if (cachedThreadPoolExecutor.getQueue().size() >= cacheQueueSize) {
            LogUtil.e(ConfigConsts.LOG_TAG, "cachedThreadPoolExecutor queue is full");
            return false;
        }
        cachedThreadPoolExecutor.execute(task);
        return true;
    }

    public boolean executeTaskBySingleExecutor(Runnable task) {
        if (singleThreadPoolExecutor == null || singleThreadPoolExecutor.isShutdown() || singleThreadPoolExecutor.isTerminating() || singleThreadPoolExecutor.isTerminated()) {
            LogUtil.e(ConfigConsts.LOG_TAG, "singleThreadPoolExecutor is null or shutdown");
            return false;
        }

        // A task is refused whenever one is already running, even though the queue could hold one
        // more.
        if (singleThreadPoolExecutor.getActiveCount() >= 1) {
            LogUtil.e(ConfigConsts.LOG_TAG, "singleThreadPoolExecutor queue is full");
            return false;
        }
        singleThreadPoolExecutor.execute(task);
        return true;
    }

    public void init() {
        if (cachedThreadPoolExecutor == null || cachedThreadPoolExecutor.isShutdown()) {
            // Core size 0 lets every thread exit after 10 idle seconds; at most 5 threads and 10
            // queued tasks.
            cachedThreadPoolExecutor = new ThreadPoolExecutor(0, cacheMaxPoolSize,
                    cacheKeepAlive, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(cacheQueueSize), handler);
        }

        if (singleThreadPoolExecutor == null || singleThreadPoolExecutor.isShutdown()) {
            // One permanent thread and a one-slot queue.
            singleThreadPoolExecutor = new ThreadPoolExecutor(1, 1,
                    0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1), handler);
        }

    }

}
