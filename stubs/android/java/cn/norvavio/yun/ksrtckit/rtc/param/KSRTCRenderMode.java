package cn.norvavio.yun.ksrtckit.rtc.param;

/** Stand-in for the RTC media engine's video render modes (outside code no registry serves). */
public enum KSRTCRenderMode {
    RENDER_MODE_HIDDEN,
    RENDER_MODE_FIT
}
