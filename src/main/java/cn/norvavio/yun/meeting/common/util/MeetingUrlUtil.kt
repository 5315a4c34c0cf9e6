/*
 * Reads the bcode query parameter from a link given either as a parsed Uri or as a string, and
 * returns it or an empty string.
 */
package cn.norvavio.yun.meeting.common.util

import android.net.Uri
import android.text.TextUtils

import cn.norvavio.yun.meetingbase.util.LogUtil

object MeetingUrlUtil {
    const val TAG = "MeetingUrlUtil"

    /**
     * A null Uri, a missing parameter and a thrown exception all give an empty string.
     * getQueryParameter throws for opaque URIs such as 'mailto:x', and the catch absorbs that.
     */
    fun getBCode(urlUri: Uri?): String {
        var bCode = ""
        try {
            if (urlUri != null) {
                bCode = urlUri.getQueryParameter("bcode")?: ""
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        LogUtil.d(TAG, "getBridgeCode | bCode is $bCode")
        return bCode
    }


    fun getBCode(url: String?): String {
        var bCode = ""
        try {
            LogUtil.d(TAG, "getBridgeCode | url is $url")
            // Null or empty input returns before parsing, so the closing log line is skipped in
            // that case.
            if (TextUtils.isEmpty(url)) {
                return bCode
            }
            val urlStr = url
            val uri = Uri.parse(urlStr)
            bCode = uri.getQueryParameter("bcode")?:""
        }catch (e:Exception){
            e.printStackTrace()
        }
        LogUtil.d(TAG, "getBridgeCode | bCode is $bCode")
        return bCode
    }
}
