package cn.norvavio.yun.meeting.common.bean.rtc;

/**
 * One remote or local audio stream of the RTC channel: whether it is muted and its last reported
 * volume. The RTC session manager keeps one per RTC uid and updates it from the engine's callbacks.
 */
public class AudioSession {
    private boolean muted;
    private int volume;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
