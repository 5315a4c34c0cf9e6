/*
 * Provides a pair of methods that turn a caller-supplied key string into an AES key and then
 * decrypt or encrypt content with it. Both derive the key the same way, as the MD5 text of the
 * URL-safe Base64 encoding of the key string, and both use AES/ECB/PKCS5PADDING with no IV. They
 * handle failure differently: decrypt lets errors reach the caller, while encrypt catches them and
 * returns an empty string.
 */
package cn.norvavio.yun.meeting.common.util

import android.util.Base64
import android.util.Log

import cn.norvavio.yun.meetingbase.util.AESUtil
import cn.norvavio.yun.meetingbase.util.Md5Util

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object EncryptDecryptUtil {
    const val TAG = "EncryptDecryptUtil"

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(key: String?, content: String?): String {
        Log.d(
            TAG,
            "decrypt() called"
        )
        var decryptContent = ""
        if (key != null && content != null) {
            //参数的加密秘钥keyStr:
            val keyOrderFinal =
                Md5Util.getStringMD5(Base64.encodeToString(key.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP))
            val tokenBase64 = Base64.decode(content.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
            val decryptTokenKey: ByteArray = AESUtil.decryptCore(
                tokenBase64,
                keyOrderFinal?.toByteArray(),
                null,
                "AES/ECB/PKCS5PADDING"
            )
            decryptContent = String(decryptTokenKey)
            Log.d(
                TAG,
                "decrypt | finished"
            )
        }
        return decryptContent
    }

    fun encrypt(key: String?, content: String?): String {
        var contentEncrypt = ""
        if (key != null && content != null) {
            //参数的加密秘钥keyStr:
            try {
                Log.d(
                    TAG,
                    "encrypt() called"
                )
                val keyOrderFinal =
                    Md5Util.getStringMD5(Base64.encodeToString(key.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP))
                // Gets the key as MD5 text rather than bytes, and AESUtil.encryptAndBase64Encode
                // returns the cipher output already Base64-encoded.
                contentEncrypt = AESUtil.encryptAndBase64Encode(
                    content,
                    keyOrderFinal,
                    null,
                    "AES/ECB/PKCS5PADDING"
                )
                Log.d(
                    TAG,
                    "encrypt | contentEncrypt = $contentEncrypt"
                )
            } catch (e: Exception) {
                // Any failure is logged and swallowed, leaving the result empty. That is the same
                // value returned for a null key or null content.
                Log.d(TAG, "encrypt | have exception " + e.message)
            }
        }
        return contentEncrypt
    }
}
