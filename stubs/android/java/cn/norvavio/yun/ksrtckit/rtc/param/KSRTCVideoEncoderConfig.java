package cn.norvavio.yun.ksrtckit.rtc.param;

/**
 * Stand-in for the RTC media engine's video encoder settings (outside code no registry serves).
 */
public class KSRTCVideoEncoderConfig {
    public enum FRAME_RATE {
        FRAME_RATE_FPS_1(1),
        FRAME_RATE_FPS_7(7),
        FRAME_RATE_FPS_10(10),
        FRAME_RATE_FPS_15(15),
        FRAME_RATE_FPS_24(24),
        FRAME_RATE_FPS_30(30);

        private final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MirrorMode {
        VIDEO_MIRROR_AUTO,
        VIDEO_MIRROR_MODE_ENABLED,
        VIDEO_MIRROR_MODE_DISABLED
    }

    public enum OrientationMode {
        ORIENTATION_MODE_ADAPTIVE,
        ORIENTATION_MODE_FIXED_LANDSCAPE,
        ORIENTATION_MODE_FIXED_PORTRAIT
    }

    public int width;
    public int height;
    public int frameRate;
    public int bitrate;
    public OrientationMode orientationMode;
    public MirrorMode mirrorMode = MirrorMode.VIDEO_MIRROR_AUTO;

    public KSRTCVideoEncoderConfig(int width, int height, int frameRate, int bitrate, OrientationMode orientationMode) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    @Override
    public String toString() {
        return "KSRTCVideoEncoderConfig{" + width + "x" + height + ", frameRate=" + frameRate + ", bitrate="
                + bitrate + ", orientationMode=" + orientationMode + ", mirrorMode=" + mirrorMode + "}";
    }
}
