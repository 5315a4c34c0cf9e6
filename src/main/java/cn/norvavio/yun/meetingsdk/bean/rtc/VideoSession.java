package cn.norvavio.yun.meetingsdk.bean.rtc;

import android.content.Context;
import android.view.View;

import java.util.EnumMap;
import java.util.Map;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCRenderMode;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCVideoCanvas;
import cn.norvavio.yun.meeting.common.bean.rtc.RtcVideoView;
import cn.norvavio.yun.meetingbase.util.AppUtil;

/**
 * One video stream of the RTC channel (a member's camera or a shared screen), by RTC uid: whether
 * it is muted, the size and rotation of its frames as the engine reported them, and the views it
 * is drawn into (one per render mode, bound to the RTC engine through the renderer the RTC
 * controller sets).
 */
public class VideoSession {

    /** Makes renderer surfaces and binds a canvas (uid 0: this client's camera) to the RTC engine. */
    public interface Renderer {
        View createRendererView(Context context);

        void setupVideo(KSRTCVideoCanvas canvas);
    }

    private static Renderer renderer;

    public static void setRenderer(Renderer r) {
        renderer = r;
    }

    private final Map<KSRTCRenderMode, RtcVideoView<View>> views = new EnumMap<>(KSRTCRenderMode.class);
    /** The view last handed out, which the engine draws into now. */
    private RtcVideoView<View> orientalVideoView;
    private final int uid;
    private boolean muted;
    private int frameWidth;
    private int frameHeight;
    private int rotation;

    public VideoSession(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The view drawing this stream in the given mode, made and bound on first use; binding it
     * makes it the one the engine draws into.
     */
    public RtcVideoView<View> getRtcVideoViewFixedMode(KSRTCRenderMode renderMode) {
        RtcVideoView<View> view = views.get(renderMode);
        if (view == null) {
            Context context = AppUtil.getApp();
            View surface = renderer != null ? renderer.createRendererView(context) : new View(context);
            view = new RtcVideoView<>(context, surface, uid, renderMode);
            views.put(renderMode, view);
        }
        if (orientalVideoView != view && renderer != null) {
            renderer.setupVideo(new KSRTCVideoCanvas(view.getRenderView(), renderMode, uid));
        }
        orientalVideoView = view;
        return view;
    }

    public RtcVideoView<View> getOrientalVideoView() {
        return orientalVideoView;
    }

    /** Draws the stream in the given mode from now on. */
    public void updateRenderMode(KSRTCRenderMode renderMode) {
        if (orientalVideoView == null || orientalVideoView.getRenderMode() != renderMode) {
            getRtcVideoViewFixedMode(renderMode);
        }
    }
}
