package cn.norvavio.yun.ksrtckit.rtc.param;

/**
 * Stand-in for the RTC media engine's camera capture settings (outside code no registry serves).
 */
public class KSRTCCameraConfig {
    public enum CameraDirection {
        CAMERA_REAR,
        CAMERA_FRONT
    }

    public static class CaptureFormat {
        public int width;
        public int height;
        public int fps;

        public CaptureFormat(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + fps;
        }
    }

    public CaptureFormat captureFormat;
    public CameraDirection cameraDirection = CameraDirection.CAMERA_FRONT;
    public boolean followEncodeDimensionRatio = true;

    @Override
    public String toString() {
        return "KSRTCCameraConfig{captureFormat=" + captureFormat + ", cameraDirection=" + cameraDirection
                + ", followEncodeDimensionRatio=" + followEncodeDimensionRatio + "}";
    }
}
