package cn.norvavio.yun.meetingbase.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a caller-given key, IV (null for ECB) and transformation, as the token and session
 * exchanges with the server use.
 */
public class AESUtil {

    private AESUtil() {
    }

    public static byte[] decryptCore(byte[] content, byte[] key, byte[] iv, String transformation)
            throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, iv, transformation).doFinal(content);
    }

    /**
     * Encrypts the UTF-8 text and returns it URL-safe Base64 without wrapping, the form
     * decryptCore's callers decode.
     */
    public static String encryptAndBase64Encode(String content, String key, String iv, String transformation)
            throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key.getBytes(StandardCharsets.UTF_8),
                iv == null ? null : iv.getBytes(StandardCharsets.UTF_8), transformation)
                .doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Meant to decode a value stored hex-encoded under the app's built-in key. That key is a
     * hidden value of the app and is not part of this tree, so nothing is decoded: null.
     */
    public static String defaultDecodeHex(String hex) {
        return null;
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        if (iv == null) {
            cipher.init(mode, keySpec);
        } else {
            cipher.init(mode, keySpec, new IvParameterSpec(iv));
        }
        return cipher;
    }
}
