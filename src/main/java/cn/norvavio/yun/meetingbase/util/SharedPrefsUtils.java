/*
 * Reads and writes string and boolean values in the app's default shared preferences, fetching
 * that store from the given context on every call. The set methods write with commit, which blocks
 * until the write is done.
 */
package cn.norvavio.yun.meetingbase.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values in the app's default shared preferences.
 */
public class SharedPrefsUtils {

    private SharedPrefsUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPreference(Context context, String key) {
        // A missing key reads as null, since strings take no default.
        return sp(context).getString(key, null);
    }

    public static boolean setStringPreference(Context context, String key, String value) {
        // Returns commit's result, which is true only when the value reached storage.
        return sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return sp(context).getBoolean(key, defaultValue);
    }

    public static boolean setBooleanPreference(Context context, String key, boolean value) {
        return sp(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Writes in the background, unlike the set methods.
     */
    public static void applyBooleanPreference(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
