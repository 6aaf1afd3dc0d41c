/*
 * Lazily created process-wide executor; it offers no shutdown.
 */
package com.veltefen.anfang.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for short background work.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    /**
     * Cached pool: idle threads are reused, and new ones are made with no upper bound when all are
     * busy.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Synchronized so two first calls cannot create two pools.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeTask(Runnable task) {
        pool.execute(task);
    }
}
