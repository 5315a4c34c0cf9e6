/*
 * Reads and writes two per-account camera switches as boolean shared preferences, and returns
 * false when nothing was saved yet; the single instance keeps no state of its own, so each get or
 * save goes straight to the preferences.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.config;

import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.SharedPrefsUtils;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

/**
 * The camera choices a user made in a meeting (beauty, virtual background), kept per account in
 * the app's preferences so the camera menus show them checked next time.
 */
public class MeetingConfigManager {
    private static final String KEY_BEAUTY = "meeting_config_beauty";
    private static final String KEY_VIRTUAL_BACKGROUND = "meeting_config_virtual_background";

    private static final MeetingConfigManager INSTANCE = new MeetingConfigManager();

    public static MeetingConfigManager getInstance() {
        return INSTANCE;
    }

    private MeetingConfigManager() {
    }

    public void saveBeautyConfig(boolean on) {
        SharedPrefsUtils.setBooleanPreference(AppUtil.getApp(), key(KEY_BEAUTY), on);
    }

    public boolean getBeautyConfig() {
        return SharedPrefsUtils.getBooleanPreference(AppUtil.getApp(), key(KEY_BEAUTY), false);
    }

    public void saveVirtualBackgroundConfig(boolean on) {
        SharedPrefsUtils.setBooleanPreference(AppUtil.getApp(), key(KEY_VIRTUAL_BACKGROUND), on);
    }

    public boolean getVirtualBackgroundConfig() {
        return SharedPrefsUtils.getBooleanPreference(AppUtil.getApp(), key(KEY_VIRTUAL_BACKGROUND), false);
    }

    /**
     * Builds the key from the local user id, an underscore and the name, so user u1 gets
     * u1_meeting_config_beauty; the id is read on every call, so an account signed in later reads
     * its own values.
     */
    private static String key(String name) {
        return MeetingSDKApp.getInstance().getLocalUserId() + "_" + name;
    }
}
