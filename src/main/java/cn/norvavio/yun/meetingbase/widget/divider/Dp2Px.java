/*
 * Converts dp to pixels by screen density, rounded to the nearest pixel. For example, 10 dp at
 * density 2.75 gives 27.5 + 0.5, which is 28 px.
 */
package cn.norvavio.yun.meetingbase.widget.divider;

import android.content.Context;

public class Dp2Px {

    private Dp2Px() {
    }

    public static int convert(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int convert(Context context, int dp) {
        return convert(context, (float) dp);
    }
}
