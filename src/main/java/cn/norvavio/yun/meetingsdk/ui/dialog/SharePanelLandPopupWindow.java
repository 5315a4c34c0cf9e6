package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.widget.PopupWindow;

/**
 * The meeting's share panel in landscape: copy the access code (1), share to WeChat (2), QQ (3) or
 * other apps (4).
 */
public class SharePanelLandPopupWindow extends PopupWindow {

    public interface Callback {
        void onClick(int type);
    }

    /** Takes the panel off screen (the screen went full screen or changed). */
    public void hide() {
        dismiss();
    }
}
