/*
 * Compares a trimmed MIME type string case-insensitively with GIF or JPEG types; null or empty
 * input gives false, and both image/jpeg and image/jpg count as JPEG.
 */
package image;

import android.text.TextUtils;

public class ImageTypeUtils {

	public static boolean isGif(String contentType) {
		return !TextUtils.isEmpty(contentType)
						&& contentType.trim().equalsIgnoreCase("image/gif");
	}

	public static boolean isJpeg(String contentType) {
		return !TextUtils.isEmpty(contentType)
						&& (contentType.trim().equalsIgnoreCase("image/jpeg")
						|| contentType.trim().equalsIgnoreCase("image/jpg"));
	}

}
