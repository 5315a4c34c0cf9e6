/*
 * Closes Closeables quietly: nulls are skipped, and an IOException from close never reaches the
 * caller.
 */
package cn.norvavio.yun.meetingbase.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    private CloseUtils() {
    }

    public static void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Each one is closed on its own, so one that fails does not stop the rest from being closed.
     */
    public static void closeIOS(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                closeIO(closeable);
            }
        }
    }
}
