/*
 * Reads the pixel width and height from the display metrics of the given context's resources. The
 * values are pixels, not dp.
 */
package cn.norvavio.yun.meetingbase.util;

import android.content.Context;

public class SystemUiUtil {

    private SystemUiUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
