// Stand-in for the host app's network framework (com.syrotro.ecs.android.framewrok): MD5 hex of a text.
package com.syrotro.ecs.android.framewrok.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /** Lower-case hex MD5 of the UTF-8 bytes of text, 32 digits. */
    public static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
