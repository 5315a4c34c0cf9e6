package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview;

import android.view.View;

import cn.norvavio.yun.meetingbase.util.AnimUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;

/**
 * The floating back button over a full-screen meeting view.
 */
public class FloatBackIcon {

    private final View icon;
    private boolean visible;

    public FloatBackIcon(View icon) {
        this.icon = icon;
    }

    /** Moves the button below the share status bar while it shows. */
    public void adjustPosition(boolean shareBarVisible) {
        icon.setTranslationY(shareBarVisible ? Dp2Px.convert(icon.getContext(), 40) : 0);
    }

    /** Fades the button in or out with the top and bottom bars. */
    public void startAnimation(boolean show) {
        if (!visible) return;
        AnimUtil.fadeIn(icon, show ? 0f : 1f, show ? 1f : 0f, 300, null);
    }

    public void updateFloatBackBtnVisible(boolean visible) {
        this.visible = visible;
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
