package cn.norvavio.yun.ksrtckit.rtc;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCChannelProfile;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCInitParams;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCProfile;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCVideoEncoderConfig;

/**
 * Stand-in for the RTC media engine's record of the settings it was given (outside code no
 * registry serves); the developer screens show it. The stand-in engine ({@link KSRTCEngine}) fills
 * it as it is set up.
 */
public class RtcDataRestore {
    private static final RtcDataRestore INSTANCE = new RtcDataRestore();

    private KSRTCInitParams initParams;
    private KSRTCChannelProfile ksrtcChannelProfile;
    private KSRTCVideoEncoderConfig videoEncoderConfig;
    private KSRTCProfile audioProfile;
    private List<String> parameters;
    private String ksrtclapConfig;

    public static RtcDataRestore getInstance() {
        return INSTANCE;
    }

    public String getRtcSdkVersion() {
        return KSRTCEngine.getSdkVersion();
    }

    public KSRTCInitParams getInitParams() {
        return initParams;
    }

    public KSRTCChannelProfile getKsrtcChannelProfile() {
        return ksrtcChannelProfile;
    }

    public KSRTCVideoEncoderConfig getVideoEncoderConfig() {
        return videoEncoderConfig;
    }

    public KSRTCProfile getAudioProfile() {
        return audioProfile;
    }

    public List<String> getParameters() {
        return parameters;
    }

    /** The local access point (hybrid cloud) settings given at join, if any. */
    public String getKsrtclapConfig() {
        return ksrtclapConfig;
    }

    synchronized void restoreInitParams(KSRTCInitParams params) {
        initParams = params;
        parameters = null;
        ksrtclapConfig = null;
    }

    synchronized void restoreChannelProfile(KSRTCChannelProfile profile) {
        ksrtcChannelProfile = profile;
    }

    synchronized void restoreVideoEncoderConfig(KSRTCVideoEncoderConfig config) {
        videoEncoderConfig = config;
    }

    synchronized void restoreAudioProfile(KSRTCProfile profile) {
        audioProfile = profile;
    }

    synchronized void restoreParameter(String parameter) {
        if (parameters == null) {
            parameters = new ArrayList<>();
        }
        parameters.add(parameter);
    }

    synchronized void restoreLapConfig(String config) {
        ksrtclapConfig = config;
    }
}
