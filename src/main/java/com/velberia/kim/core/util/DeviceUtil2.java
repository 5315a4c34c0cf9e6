/*
 * Provides a device identifier that stays the same across calls, plus a readable device model
 * string. getAndroidId first reads an id already stored under KEY_DEVICE_ID in a PrefsCache store.
 * Only when none is stored does it build one, either from the system ANDROID_ID hashed with
 * IdHasher or from a random UUID. It then stores the result, so later calls return that same
 * value.
 */
package com.velberia.kim.core.util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.norvavio.woa.lib.wlog.WLog;

import java.util.Locale;
import java.util.UUID;

public final class DeviceUtil2 {

    public static String getAndroidId() {
        PrefsCache cache = PrefsCache.getInstance("com.velberia.kim");
        String sp_android_id_key = "KEY_DEVICE_ID";
        String sp_android_id = cache.getString(sp_android_id_key,"");
        String android_id = null;
        if (!TextUtils.isEmpty(sp_android_id)) {
            WLog.info("KIMDeviceUtil", "androidId from sp:" + sp_android_id);
            android_id = sp_android_id;
        } else {
            try {
                // A missing Application or content resolver surfaces as an exception here and is
                // logged. The method then falls through to the random-id path.
                android_id = Settings.Secure.getString(
                    AppRuntime.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                WLog.info("KIMDeviceUtil", "androidId error:" + Log.getStackTraceString(e));
            }
            if (TextUtils.isEmpty(android_id)) {
                WLog.info("KIMDeviceUtil", "androidId new random:" + sp_android_id);
                // When ANDROID_ID is unavailable or empty, a random UUID with the aaa prefix is
                // used instead. Once stored, it is reused like any other id.
                android_id = "aaa" + UUID.randomUUID().toString();
            } else {
                android_id = IdHasher.hash(android_id);
            }
            WLog.info("KIMDeviceUtil", "androidId new:" + android_id);
            PrefsCache.getInstance("com.velberia.kim").edit().putString(sp_android_id_key, android_id).apply();
        }
        return android_id;
    }


    /* ============ device ============= */

    public static final String[] specialModels = new String[] {
        "M351",
        "M045",
        "MX4",
    };

    public static String getDeviceModel() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The comparison ignores case, so the maker name is not repeated. For example, maker
            // Maker with model maker X1 returns maker X1, while model X1 returns Maker X1.
            if (model.toLowerCase(Locale.getDefault()).startsWith(manufacturer.toLowerCase(Locale.getDefault()))) {
                return model;
            } else {
                return manufacturer + " " + model;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception yields an empty string.
        return "";
    }

}
