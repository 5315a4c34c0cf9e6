package cn.norvavio.yun.meetingsdk.ui.home.manager.config;

import cn.norvavio.yun.meetingbase.bean.SDKConfigData;

/**
 * The SDK's configuration as the pages read it; until a configuration is loaded, its defaults.
 */
public class SDKConfigManager {
    private static final SDKConfigManager INSTANCE = new SDKConfigManager();

    private final SDKConfigData sdkConfigData = SDKConfigData.parse(null);

    public static SDKConfigManager getInstance() {
        return INSTANCE;
    }

    /** Whether meeting permissions (who may join, approval, early start) are switched off. */
    public boolean isDisableMeetingPermission() {
        return sdkConfigData.disable_meeting_permission;
    }

    /** Whether the "members join muted" option is offered. */
    public boolean isShowMuteEnter() {
        return sdkConfigData.rtc_join_mute_mic_switch;
    }

    /** How many people a meeting may have. */
    public int getMeetingUserCountLimit() {
        return sdkConfigData.meeting_user_count_limit;
    }
}
