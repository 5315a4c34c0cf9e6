/*
 * Holds one process-wide instance whose volatile flag, set through allowUnsafeHttps, is seen by
 * all threads without locking.
 */
package com.norvavio.woa.lib.websocket;

/**
 * Settings shared by the long-connection layer.
 */
public final class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private volatile boolean allowUnsafeHttps;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public void allowUnsafeHttps(boolean allow) {
        allowUnsafeHttps = allow;
    }
}
