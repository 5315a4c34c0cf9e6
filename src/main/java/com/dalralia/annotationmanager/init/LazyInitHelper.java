package com.dalralia.annotationmanager.init;

import android.util.Log;

/**
 * Runs doInit on the first lazyInit call, and again on a later call if it threw. Other threads
 * wait until it has finished.
 */
public abstract class LazyInitHelper {
    private final String tag;
    private volatile boolean done;

    public LazyInitHelper(String tag) {
        this.tag = tag;
    }

    public void lazyInit() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (!done) {
                long start = System.currentTimeMillis();
                doInit();
                done = true;
                Log.i(tag, "lazyInit done in " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    public abstract void doInit();
}
