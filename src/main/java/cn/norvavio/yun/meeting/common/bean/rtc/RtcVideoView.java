package cn.norvavio.yun.meeting.common.bean.rtc;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCRenderMode;

/**
 * The view one RTC stream is drawn into: a frame around the engine's renderer surface, with the
 * uid and render mode it was bound with.
 */
public class RtcVideoView<T extends View> extends FrameLayout {

    private final T renderView;
    private final int uid;
    private KSRTCRenderMode renderMode;

    public RtcVideoView(Context context, T renderView, int uid, KSRTCRenderMode renderMode) {
        super(context);
        this.renderView = renderView;
        this.uid = uid;
        this.renderMode = renderMode;
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRenderView() {
        return renderView;
    }

    public int getUid() {
        return uid;
    }

    public KSRTCRenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(KSRTCRenderMode renderMode) {
        this.renderMode = renderMode;
    }
}
