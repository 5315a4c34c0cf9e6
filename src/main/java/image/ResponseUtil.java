package image;

import okhttp3.Response;

/**
 * Closes an okhttp response (and its body) without throwing.
 */
public final class ResponseUtil {
  public static void closeQuietly(Response response) {
    IoUtils.closeQuietly(response);
  }
}
