package cn.norvavio.yun.ksrtckit.rtc.param;

import android.view.View;

/**
 * Stand-in for the RTC media engine's video canvas (outside code no registry serves): the view a
 * user's video is drawn into, how it is fitted, and whose video it is. Nothing is drawn here.
 */
public class KSRTCVideoCanvas {
    public View view;
    public KSRTCRenderMode renderMode;
    public int uid;

    public KSRTCVideoCanvas(View view, KSRTCRenderMode renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
