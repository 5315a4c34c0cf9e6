/*
 * Builds a user-agent string from the app version, OS release, Android id, device model, brand and
 * model, then Base64-encodes the whole string. The first non-empty result is cached in userAgent,
 * and calls are synchronized, so concurrent first calls do not build it twice.
 */
package com.velberia.kim.core.util

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.norvavio.woa.lib.wlog.WLog
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale

object UserAgentUtil {

    private var userAgent: String? = null

    @JvmStatic
    @Synchronized
    fun getUserAgent(): String {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent!!
        }
        try {
            val version = AppRuntime.getVersionName()
            var os_ver = Build.VERSION.RELEASE
            if (TextUtils.isEmpty(os_ver)) {
                os_ver = "unknow"
            }
            var deviceName = DeviceUtil2.getDeviceModel()
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "unknow"
            } else {
                // The model is URL-safe Base64-encoded before it is embedded, and the newlines
                // that Base64 line wrapping inserts are stripped.
                deviceName = Base64.encodeToString(deviceName.toByteArray(Charset.forName("UTF-8")), Base64.URL_SAFE).replace("\\n+".toRegex(), "")

            }
            WLog.debugFiltered("KIMWebViewUtil", "deviceName:$deviceName")
            userAgent = String.format(Locale.US, "WPSUA/1.0 (%s:%s;android:%s;%s:%s)%s/%s",
                "android", version, os_ver, DeviceUtil2.getAndroidId(), deviceName, Build.BRAND, Build.MODEL).toByteArray(Charset.forName("UTF-8")).let { Base64.encodeToString(it, Base64.URL_SAFE) }.replace("\\n+".toRegex(), "")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // If the catch ran before userAgent was set, an empty string is returned and the next call
        // builds it again.
        return if (!TextUtils.isEmpty(userAgent)) userAgent!! else ""
    }
}
