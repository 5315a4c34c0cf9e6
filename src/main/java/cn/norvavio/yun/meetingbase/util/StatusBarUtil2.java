/*
 * Switches the status bar icons between dark and light by toggling one system UI flag on the
 * window's decor view.
 */
package cn.norvavio.yun.meetingbase.util;

import android.view.View;
import android.view.Window;

public class StatusBarUtil2 {

    private StatusBarUtil2() {
    }

    /**
     * Dark status bar icons on a light bar, light icons otherwise.
     */
    public static void setActionBar(Window window, boolean lightStatusBar) {
        View decor = window.getDecorView();
        // The current flags are read first so that every other system UI flag is kept and only the
        // light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
