/*
 * Identifies the device: a stable id taken from ANDROID_ID, with a generated fallback kept in the
 * app's private preferences, and a maker-and-model name.
 */
package cn.norvavio.yun.meetingbase.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * ANDROID_ID, or a random id kept in the app's preferences when the system gives none.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback is saved so the same id comes back on later launches until the app's data
        // is cleared.
        SharedPreferences sp = context.getSharedPreferences("meeting_device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but later reads in this process already see
            // the value.
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
