package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for MMKV (its native library cannot load on the JVM): each ID is kept in the
 * SharedPreferences file "mmkv_<id>". Only the members the app calls.
 */
public class MMKV {
    private static Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Returns the folder the stores live in, as MMKV does. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getFilesDir().getParent() + "/shared_prefs";
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(appContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
