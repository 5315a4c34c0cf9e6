/*
 * Performs the RSA and AES work for encrypted API traffic, keeping one random AES key and IV for
 * each instance. create reads the server's RSA public key and algorithm name from the default
 * service and generates the key and IV. encryptionParameters wraps the key and IV with RSA so the
 * server can recover them. The aes256 methods encrypt request data and decrypt responses with that
 * same key and IV, and every output is single-line Base64 text.
 */
package cn.norvavio.yun.meeting.common.net.http.interceptor

import android.util.Base64
import com.norvavio.woa.sdk.entry.WpsServiceEntry
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * @Description: 私有化接口加密方式
 */
class PrivatizationEncrypt(
    val publicKey: String,
    val algorithm: String,
    private val privateKey: String,
    private val iv: String
) {
    /**
     * Built once on first access and then reused: a JSON object holding the AES key and IV,
     * RSA-encrypted under the server's public key. The key and IV from create are letters and
     * digits only, so they need no escaping inside the JSON string.
     */
    val encryptionParameters by lazy {
        val encryptionParametersJson =
            "{\"private_key\":\"$privateKey\",\"iv\":\"$iv\"}"
        rsaEncrypt(encryptionParametersJson)
    }


    /**
     * Encrypts the text's bytes with the server key using PKCS#1 v1.5 padding, splitting them into
     * blocks because RSA only accepts input shorter than the key, and returns the joined
     * ciphertext as Base64.
     */
    private fun rsaEncrypt(text: String): String {
        val decoded: ByteArray = Base64.decode(publicKey, Base64.DEFAULT)
        // publicKey is Base64 of a text whose inner part is itself Base64 of an X.509-encoded key.
        // That inner part is cut out by fixed offsets, dropping 27 characters at the start and 25
        // at the end, so a shorter or differently framed value makes substring or generatePublic
        // throw.
        var pubKey = String(decoded)
        pubKey = pubKey.substring(27, pubKey.length - 24 - 1)

        val keyBytes: ByteArray = Base64.decode(pubKey, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
        val key = keyFactory.generatePublic(keySpec) as RSAPublicKey

        val cipher: Cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
        cipher.init(Cipher.ENCRYPT_MODE, key)

        val result = text.toByteArray()
        val resultBytes: ByteArray =
            rsaSplitCodec(cipher, result, key.modulus.bitLength())

        // Base64.DEFAULT inserts line breaks, which are removed so the value fits on one HTTP
        // header line.
        return Base64.encodeToString(resultBytes, Base64.DEFAULT).replace("\n", "")
    }

    private fun rsaSplitCodec(cipher: Cipher, datas: ByteArray, keySize: Int): ByteArray {
        // Padding takes 11 bytes per block. A 2048-bit key allows 256 - 11 = 245 input bytes per
        // block, so a 600-byte text is cut into 245, 245 and 110 bytes, and each block yields 256
        // bytes of ciphertext, 768 in total.
        val maxBlock: Int = keySize / 8 - 11
        ByteArrayOutputStream().use { out ->
            var data: ByteArray
            var offSet = 0
            var i = 0
            // Empty input skips the loop and returns an empty array.
            while (datas.size > offSet) {
                if (datas.size - offSet > maxBlock) {
                    data = cipher.doFinal(datas, offSet, maxBlock)
                } else {
                    data = cipher.doFinal(datas, offSet, datas.size - offSet)
                }
                out.write(data, 0, data.size)
                i++
                offSet = i * maxBlock
            }

            return out.toByteArray()
        }

    }


    /**
     * The 32 ASCII characters from create give a 32-byte key, which selects AES-256, and the
     * 16-character IV matches the AES block size. The input must be Base64 of ciphertext made with
     * this same key and IV.
     */
    fun aes256Decrypt(content: String): String {
        val secretKey = SecretKeySpec(privateKey.toByteArray(), "AES256")
        val ivSpec = IvParameterSpec(iv.toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
        val byteArray = Base64.decode(content, Base64.DEFAULT)
        val plain = cipher.doFinal(byteArray)
        return String(plain)
    }

    /**
     * encrypt
     * @param content String
     * @return String
     */
    fun aes256Encrypt(content: String): String {
        val secretKey = SecretKeySpec(privateKey.toByteArray(), "AES256")
        val ivSpec = IvParameterSpec(iv.toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
        return Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.DEFAULT)
            .replace("\n", "")
    }

    /**
     * 加密字节流数据
     *
     * @param content
     */
    fun aes256Encrypt(content: ByteArray): String {
        // Same cipher setup as the String overload, but it encrypts raw bytes, so a request body
        // is used exactly as written without a text round trip.
        val secretKey = SecretKeySpec(privateKey.toByteArray(), "AES256")
        val ivSpec = IvParameterSpec(iv.toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
        return Base64.encodeToString(cipher.doFinal(content), Base64.DEFAULT).replace("\n", "")
    }


    companion object {

        /**
         * Builds n characters, each with even odds a decimal digit or a letter. A letter is
         * equally likely upper or lower case, 65 and 97 being the codes of 'A' and 'a'. n = 32
         * yields the key and n = 16 the IV.
         */
        private fun getRandomKey(n: Int): String {
            val r = SecureRandom()
            var keyStr = ""
            for (i in 0 until n) {
                val ri = r.nextInt(2)
                if (ri % 2 == 0) {
                    keyStr += (r.nextInt(10)).toString()
                } else {
                    keyStr += (if (r.nextInt(2) % 2 == 0) 65 + r.nextInt(26) else 97 + r.nextInt(26)).toChar()
                }
            }
            return keyStr
        }

        /**
         * Returns null when reading the encryption info throws, or when its public key or
         * algorithm is null or empty. Otherwise each call makes a new instance with a fresh random
         * key and IV.
         */
        fun create(): PrivatizationEncrypt? {
            val encryptionInfo =
                runCatching {
                    WpsServiceEntry.defaultService.encryption
                }.getOrNull()

            val publicKey = encryptionInfo?.publicKey
            val algorithm = encryptionInfo?.algorithm
            if (!publicKey.isNullOrEmpty() && !algorithm.isNullOrEmpty()) {
                val privateKey = getRandomKey(32)
                val iv = getRandomKey(16)
                return PrivatizationEncrypt(publicKey, algorithm, privateKey, iv)
            }

            return null
        }
    }
}
