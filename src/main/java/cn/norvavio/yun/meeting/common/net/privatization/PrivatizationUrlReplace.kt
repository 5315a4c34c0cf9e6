/*
 * Swaps a host placeholder at the start of a URL for a real base URL, either the one passed in or
 * the one stored for that host in PrivatizationConfig.
 */
package cn.norvavio.yun.meeting.common.net.privatization

import android.text.TextUtils

object PrivatizationUrlReplace {
    
    /**
     * A null source gives an empty string; a source with no known placeholder comes back
     * unchanged.
     */
    fun replace(source: String?, newContent: String? = ""): String {
        return source?.let {
            var newStr: String = ""
            var defaultStr: String = ""
            // Only the first match is handled, meeting before rili; every occurrence of that
            // placeholder is replaced.
            when {
                source.contains("\$entry(meeting)\$/") -> {
                    defaultStr = "\$entry(meeting)\$/"
                    newStr = getNewStr(newContent, "meeting")
                }
                source.contains("\$entry(rili)\$/") -> {
                    defaultStr = "\$entry(rili)\$/"
                    newStr = getNewStr(newContent, "rili")
                }
                else -> return source
            }

            return source.replace(defaultStr, newStr)
        } ?: ""
    }

    private fun getNewStr (
        newContent: String?,
        hostTag: String
    ): String = if (!TextUtils.isEmpty(newContent)) {
        newContent!!
    } else {
        // With no entry the placeholder is removed; with one, "$entry(meeting)$/a" becomes the
        // base URL plus "a".
        PrivatizationConfig.privatizationMap[hostTag]?.baseUrl ?: ""
    }

}
