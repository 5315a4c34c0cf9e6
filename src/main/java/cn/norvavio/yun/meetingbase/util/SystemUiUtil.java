package cn.norvavio.yun.meetingbase.util;

import android.content.Context;

/**
 * Screen size in pixels, as the dialogs and meeting views read it.
 */
public class SystemUiUtil {

    private SystemUiUtil() {
    }

    public static int getScreenWidth(Context context) {
        return DimensUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DimensUtil.getScreenHeight(context);
    }
}
