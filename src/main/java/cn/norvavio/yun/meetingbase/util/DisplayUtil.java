/*
 * Converts pixels to dp by dividing by display density and rounding to nearest, e.g. 28 px at
 * density 2 gives 14.
 */
package cn.norvavio.yun.meetingbase.util;

import android.content.Context;

public class DisplayUtil {

    private DisplayUtil() {
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
