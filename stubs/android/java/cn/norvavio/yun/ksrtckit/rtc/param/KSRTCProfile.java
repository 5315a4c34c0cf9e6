package cn.norvavio.yun.ksrtckit.rtc.param;

/** Stand-in for the RTC media engine's audio profiles (outside code no registry serves). */
public enum KSRTCProfile {
    AUDIO_PROFILE_DEFAULT,
    AUDIO_PROFILE_SPEECH_STANDARD,
    AUDIO_PROFILE_MUSIC_STANDARD,
    AUDIO_PROFILE_MUSIC_STANDARD_STEREO,
    AUDIO_PROFILE_MUSIC_HIGH_QUALITY,
    AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO
}
