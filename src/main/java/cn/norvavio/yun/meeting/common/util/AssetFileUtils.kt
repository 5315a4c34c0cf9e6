package cn.norvavio.yun.meeting.common.util

import android.content.Context

/**
 * Reads text files shipped in the app's assets.
 */
object AssetFileUtils {
    /**
     * The whole asset as UTF-8 text; empty when it is missing or unreadable.
     */
    fun getJsonStr(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            ""
        }
    }
}
