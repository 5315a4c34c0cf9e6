/*
 * Converts dp to pixels and reads screen and system-bar sizes in pixels from display metrics.
 */
package cn.norvavio.yun.meetingbase.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DimensUtil {

    private DimensUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system bar below the app window: real screen height minus usable height.
     */
    public static int getBottomKeyboardHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        DisplayMetrics real = new DisplayMetrics();
        // Real metrics cover the whole display, while getMetrics below leaves out the space taken
        // by system decorations.
        wm.getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(usable);
        // E.g. 2400 real minus 2280 usable gives 120 px; clamped so it never goes below 0.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
