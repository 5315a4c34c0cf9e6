package cn.norvavio.yun.ksrtckit.rtc.param;

/**
 * Stand-in for the RTC media engine's beauty options (outside code no registry serves). The
 * stand-in engine keeps them and applies nothing.
 */
public class KSRTCBeautyOptions {
    public enum ContrastLevel {
        LIGHTENING_CONTRAST_LOW,
        LIGHTENING_CONTRAST_NORMAL,
        LIGHTENING_CONTRAST_HIGH
    }

    public float lightening;
    public float smoothness;
    public float redness;
    public ContrastLevel contrastLevel = ContrastLevel.LIGHTENING_CONTRAST_NORMAL;
}
