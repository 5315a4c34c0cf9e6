/*
 * Returns the lowercase hex MD5 of a string's bytes in the platform default charset, always 32
 * digits; null, empty input or a digest failure give an empty string.
 */
package util;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class Md5Utils {

	public static String md5(String line) {
		String md5StrCode = "";
		if (line == null || line.length() == 0) {
			return md5StrCode;
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(line.getBytes());
			byte[] md5Bytes = messageDigest.digest();
			BigInteger bigInt = new BigInteger(1, md5Bytes);

			md5StrCode = bigInt.toString(16);

			// BigInteger drops leading zero digits, so a digest starting with byte 0x0f prints 31
			// digits and gets one '0' prepended.
			while (md5StrCode.length() < 32) {
				md5StrCode = '0' + md5StrCode;
			}
		} catch (Exception e) {
			md5StrCode = "";
		}
		return md5StrCode;
	}
}
