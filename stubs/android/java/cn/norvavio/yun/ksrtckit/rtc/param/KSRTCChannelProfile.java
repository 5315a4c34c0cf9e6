package cn.norvavio.yun.ksrtckit.rtc.param;

/** Stand-in for the RTC media engine's channel profiles (outside code no registry serves). */
public enum KSRTCChannelProfile {
    CHANNEL_PROFILE_COMMUNICATION,
    CHANNEL_PROFILE_LIVE_BROADCASTING,
    CHANNEL_PROFILE_GAME
}
