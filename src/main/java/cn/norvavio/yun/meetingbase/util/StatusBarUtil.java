/*
 * Reads the system status bar height in pixels from the platform dimension resource, or returns 0
 * when the platform defines none.
 */
package cn.norvavio.yun.meetingbase.util;

import android.content.Context;

public class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
