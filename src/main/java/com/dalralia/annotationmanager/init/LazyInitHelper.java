package com.dalralia.annotationmanager.init;

import android.util.Log;

/**
 * Runs doInit once, on the first lazyInit call.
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
                done = true;
                long start = System.currentTimeMillis();
                doInit();
                Log.i(tag, "lazyInit done in " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    public abstract void doInit();
}
