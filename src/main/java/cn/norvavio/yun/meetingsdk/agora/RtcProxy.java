package cn.norvavio.yun.meetingsdk.agora;

import cn.norvavio.yun.ksrtckit.rtc.KSRTCEngine;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCPullStreamParam;

/**
 * The meeting's RTC engine for the views that pick which of a member's streams (big or small)
 * to receive. The RTC controller hands its engine over when it makes one.
 */
public final class RtcProxy {

    private static final RtcProxy INSTANCE = new RtcProxy();

    private KSRTCEngine engine;

    private RtcProxy() {
    }

    public static RtcProxy getInstance() {
        return INSTANCE;
    }

    public void setEngine(KSRTCEngine engine) {
        this.engine = engine;
    }

    /** Receives the given stream of the remote user; -7 (not in a channel) without an engine. */
    public int setRemoteVideoStreamType(int uid, KSRTCPullStreamParam param) {
        return engine == null ? KSRTCEngine.ERR_NOT_IN_CHANNEL : engine.setRemoteVideoStreamType(uid, param);
    }
}
