/*
 * Initializes services by reflectively calling the static no-argument init method of the generated
 * ServiceLoaderInit class.
 */
package com.dalralia.annotationmanager.init;

import android.util.Log;

import java.lang.reflect.Method;

public class PoetLazyInitHelper extends LazyInitHelper {

    private static final String TAG = "PoetLazyInitHelper";

    public PoetLazyInitHelper(String logTag) {
        super(logTag);
    }

    @Override
    public void doInit() {
        try {
            // A missing class or method, or an exception thrown inside init, is logged and
            // swallowed.
            Class<?> initClazz = Class.forName("com.dalralia.annotationmanager.generated.service.ServiceLoaderInit");
            Method m = initClazz.getMethod("init");
            // The null receiver works only because init is static.
            m.invoke(null);
            Log.i(TAG, "[MServiceLoader] init class invoked");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "[MServiceLoader] init failed", e);
        }
    }

}
