/*
 * Hashes text with MD5 into a 32-character lower-case hex string.
 */
package cn.norvavio.yun.meetingbase.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    private Md5Util() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" when given null.
     */
    public static String getStringMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff", and %02x pads
                // to two digits to keep the length at 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
