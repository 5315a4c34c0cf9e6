package cn.norvavio.yun.meetingbase.bean;

/**
 * The SDK configuration answer: settings for all meetings, and the list of named configs
 * (SDKConfigBean) in data.
 */
public class ConfigBean {
    public CommonConfigs common_configs;
    public Object data;

    public static class CommonConfigs {
        public int meeting_user_count_limit;
        public boolean disable_meeting_permission;
        public boolean rtc_join_mute_mic_switch;
    }
}
