package cn.norvavio.yun.ksrtckit.rtc.param;

/**
 * Stand-in for the RTC media engine's volume report entry (the engine is outside code no registry
 * serves; it renders and sends no media here). uid 0 is the local user.
 */
public class KSRTCAudioVolumeInfo {
    public int uid;
    public int volume;

    public KSRTCAudioVolumeInfo(int uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }
}
