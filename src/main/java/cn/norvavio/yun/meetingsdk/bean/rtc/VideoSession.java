package cn.norvavio.yun.meetingsdk.bean.rtc;

/**
 * One video stream of the RTC channel (a member's camera or a shared screen), by RTC uid: whether
 * it is muted, and the size and rotation of its frames as the engine reported them.
 */
public class VideoSession {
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
}
