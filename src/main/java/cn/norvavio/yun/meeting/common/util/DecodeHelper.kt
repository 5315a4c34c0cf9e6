/*
 * Decrypts two encoded strings, a token and a shared license, each with an AES key derived from
 * identifying values. Each public method builds the key text through its private helper, URL-safe
 * Base64-decodes the input, and decrypts it with AES/ECB/PKCS5PADDING through AESUtil.decryptCore.
 * Each key is the MD5 text of a URL-safe Base64 encoding of colon-joined fields, so the field
 * order and format must match whatever produced the input. Failures are logged and give an empty
 * string instead of an exception.
 */
package cn.norvavio.yun.meeting.common.util

import android.util.Base64

import cn.norvavio.yun.meetingbase.util.AESUtil
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.DeviceUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.Md5Util

object DecodeHelper {
    private const val TAG = "DecodeHelper"

    /**
     * 解密 token 得到 wps sid
     */
    @JvmStatic
    fun decodeWpsSidFromToken(userId: String?, accessCode: String?, token: String?): String {
        LogUtil.d(
            TAG,
            "decodeWpsSidFromToken----> userId:$userId"
        )
        var keyStr: String? = null
        var key: ByteArray? = null
        var tokenBase64: ByteArray? = null
        var decryptData = ""
        // A null token skips all work and returns the empty string. Decode or decrypt errors are
        // caught below and also leave it empty.
        if (token != null) {
            keyStr = getWpsIdKey(userId, accessCode)
            try {
                tokenBase64 = Base64.decode(token.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
                // The key bytes are the characters of the text returned by getWpsIdKey, so that
                // text's length decides the AES key size.
                key = keyStr?.toByteArray()
                val decryptTokenKey: ByteArray = AESUtil.decryptCore(
                    tokenBase64, key, null, "AES/ECB/PKCS5PADDING")
                decryptData = String(decryptTokenKey)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(TAG, e.message)
            }
            LogUtil.d(TAG, "decodeWpsSidFromToken | decrypted:${decryptData.isNotEmpty()}")
        }
        return decryptData
    }

    /**
     * 获取key
     */
    private fun getWpsIdKey(userId: String?, accessCode: String?): String {
        // Builds 'userId:deviceId:accessCode' with the device id from DeviceUtil. A null argument
        // is formatted as the text 'null', so a key is still produced but differs from one built
        // with real values.
        val keyOrder = String.format(
            "%s:%s:%s", userId,
            DeviceUtil.getDeviceId(AppUtil.getApp()), accessCode
        )
        // Uses the platform default charset here, whereas getLicenseKey encodes its text as UTF-8.
        val keyBase64 = Base64.encodeToString(keyOrder.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val keyMd5 = Md5Util.getStringMD5(keyBase64)
        LogUtil.d(
            TAG,
            "getWpsIdKey | key generated"
        )
        return keyMd5
    }

    /**
     * 解密共享 license
     */
    @JvmStatic
    fun decodeShareLicense(deviceID: Int?, deviceUUID: String?, license: String?): String {
        LogUtil.d(
            TAG,
            "decodeShareLicense----> deviceID:$deviceID"
        )
        var keyStr: String? = null
        var key: ByteArray? = null
        var tokenBase64: ByteArray? = null
        var decryptData = ""
        // Follows the same flow as decodeWpsSidFromToken, but builds the key from deviceID and
        // deviceUUID.
        if (license != null) {
            keyStr = getLicenseKey(deviceID, deviceUUID)
            try {
                tokenBase64 = Base64.decode(license.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
                key = keyStr?.toByteArray()
                val decryptTokenKey: ByteArray = AESUtil.decryptCore(
                    tokenBase64, key, null, "AES/ECB/PKCS5PADDING")
                decryptData = String(decryptTokenKey)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(TAG, e.message)
            }
            LogUtil.d(TAG, "decodeShareLicense | decrypted:${decryptData.isNotEmpty()}")
        }
        return decryptData
    }

    /**
     * 获取License的key
     */
    private fun getLicenseKey(deviceID: Int?, accessCode: String?): String? {
        // Builds text such as '7:abc' from deviceID 7 and accessCode 'abc'. A null deviceID is
        // formatted as 'null', not as a number.
        val keyOrder = String.format(
            "%d:%s", deviceID,
            accessCode
        )
        val keyBase64 =
            Base64.encodeToString(keyOrder.toByteArray(charset("utf-8")), Base64.URL_SAFE or Base64.NO_WRAP)
        val keyMd5 = Md5Util.getStringMD5(keyBase64)
        LogUtil.d(
            TAG,
            "getLicenseKey  ---> key generated"
        )
        return keyMd5
    }
}
