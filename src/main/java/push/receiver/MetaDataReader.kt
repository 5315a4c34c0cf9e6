/*
 * Reads values from the application's manifest meta-data. It returns the caller's default when the
 * context, the meta-data bundle or the key is absent, or when the lookup throws. The boolean
 * reader is built on the string reader.
 */
package push.receiver

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import kotlin.jvm.JvmStatic

object MetaDataReader {

    @JvmStatic
    fun getMetaDataString(context: Context?, key: String?, defaultVal: String): String {
        if (context == null) return defaultVal
        try {
            val info = context.packageManager?.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            if (info?.metaData != null) {
                // Any stored type is accepted and turned into text with toString, so an integer or
                // boolean meta-data value comes back as its string form.
                val metaValue = info.metaData.get(key)
                if (metaValue != null) {
                    return metaValue.toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultVal
    }

    @JvmStatic
    fun getMetaDataBoolean(context: Context?, key: String?, defaultVal: Boolean): Boolean {
        // The empty default marks an absent key, in which case defaultVal is returned. Otherwise
        // "true" in any letter case gives true, and any other text, such as "yes", gives false.
        val keyStr = getMetaDataString(context, key, "")
        return if (context != null && !TextUtils.isEmpty(keyStr)) {
            keyStr.toBoolean()
        } else {
            defaultVal
        }
    }
}
