package com.velberia.kim.core.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The IM core's thread pools: a general executor, single named executors, a work pool, the thread
 * callbacks are delivered on, and disk I/O.
 */
public final class KIMThreadManager {
    private static final KIMThreadManager INSTANCE = new KIMThreadManager();

    private final ExecutorService executor = newExecutor(4, "kim-executor", 30);
    private final ExecutorService workExecutor = newExecutor(Runtime.getRuntime().availableProcessors(), "kim-work", 30);
    private final ExecutorService callbackExecutor = newExecutor(1, "kim-callback", 30);
    private final ExecutorService diskIO = newExecutor(1, "kim-disk-io", 30);
    private final Map<String, ExecutorService> named = new ConcurrentHashMap<>();

    public static KIMThreadManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /** One single-thread executor per name, made on first use. */
    public ExecutorService getExecutor(String name) {
        return named.computeIfAbsent(name, n -> newExecutor(1, n, 30));
    }

    public ExecutorService getWorkExecutor() {
        return workExecutor;
    }

    public ExecutorService getCallbackExecutor() {
        return callbackExecutor;
    }

    public ExecutorService diskIO() {
        return diskIO;
    }

    /** The single thread the chat and message stores run on, so they answer in the order they were asked. */
    public ExecutorService getStoreExecutor() {
        return getExecutor("kim-store");
    }

    /** The single thread upload commits run on. */
    public ExecutorService getCommitExecutor() {
        return getExecutor("kim-commit");
    }

    /** Up to {@code threads} threads named "name-N", idle ones ending after keepAliveSeconds. */
    public ExecutorService newExecutor(int threads, String name, long keepAliveSeconds) {
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
