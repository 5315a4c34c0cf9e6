package image;

import android.graphics.Bitmap;

import java.io.Closeable;

/**
 * Quiet clean-up helpers for ImageCompressor.
 */
public final class IoUtils {

  /** Closes each non-null stream, ignoring failures. */
  public static void closeQuietly(Closeable... closeables) {
    for (Closeable c : closeables) {
      if (c != null) {
        try {
          c.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  public static void recycle(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
  }
}
