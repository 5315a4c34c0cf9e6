package cn.norvavio.yun.ksrtckit.rtc.param;

/** Stand-in for the RTC media engine's audio scenarios (outside code no registry serves). */
public enum KSRTCScenario {
    AUDIO_SCENARIO_DEFAULT,
    AUDIO_SCENARIO_CHATROOM_ENTERTAINMENT,
    AUDIO_SCENARIO_EDUCATION,
    AUDIO_SCENARIO_GAME_STREAMING,
    AUDIO_SCENARIO_SHOWROOM,
    AUDIO_SCENARIO_CHATROOM_GAMING,
    AUDIO_SCENARIO_IOT,
    AUDIO_SCENARIO_MEETING
}
