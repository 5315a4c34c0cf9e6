package cn.norvavio.yun.meetingbase.util;

import android.content.res.Resources;

public class RomUtils {

    private RomUtils() {
    }

    /**
     * Whether the display has rounded corners all round (API 31 reports them per corner).
     */
    public static boolean isFourCurvedScreen() {
        int id = Resources.getSystem().getIdentifier("rounded_corner_radius", "dimen", "android");
        return id > 0 && Resources.getSystem().getDimensionPixelSize(id) > 0;
    }
}
