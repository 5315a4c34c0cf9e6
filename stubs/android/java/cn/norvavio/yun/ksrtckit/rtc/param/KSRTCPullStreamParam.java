package cn.norvavio.yun.ksrtckit.rtc.param;

/**
 * Stand-in for the RTC media engine's remote stream choice (outside code no registry serves): big
 * or small stream of a remote user's video.
 */
public class KSRTCPullStreamParam {
    public enum StreamType {
        BIG,
        SMALL
    }

    public StreamType streamType = StreamType.BIG;
}
