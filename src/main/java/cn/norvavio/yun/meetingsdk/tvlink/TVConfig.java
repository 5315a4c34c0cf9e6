/*
 * Keeps one shared instance, created on first call to getInstance through a nested holder class,
 * that stores two user ids set by callers and a TV controller config. The config is not kept
 * between calls: each call to getTvControllerConfig reads it again from the linked device in
 * MeetingSDKApp or builds a fixed default.
 */
package cn.norvavio.yun.meetingsdk.tvlink;

import cn.norvavio.yun.meeting.common.bean.server.TVControllerConfig;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

public final class TVConfig {

    private TVControllerConfig tvControllerConfig;

    private String localUserId;

    /**
     * Set by TVSocketEventUtil when the TV reports joining a meeting.
     */
    private String tvLocalUserId;

    private TVConfig() {
    }

    public static class TVConfigHolder {
        /**
         * The class loader builds this instance the first time TVConfigHolder is touched, which
         * happens only inside getInstance.
         */
        private static final TVConfig instance = new TVConfig();

        private TVConfigHolder() {
        }
    }

    public static TVConfig getInstance() {
        return TVConfigHolder.instance;
    }

    public String getLocalUserId() {
        return localUserId;
    }

    public TVControllerConfig getTvControllerConfig() {
        boolean hasDevice = MeetingSDKApp.getInstance().getTVDeviceInfo() != null
                && MeetingSDKApp.getInstance().getTVDeviceInfo().deviceConfig != null;
        // hasDevice is false when there is no device info or it has no deviceConfig; then a new
        // default object is built on every call, so edits to a returned default are lost.
        if (hasDevice) {
            tvControllerConfig = MeetingSDKApp.getInstance().getTVDeviceInfo().deviceConfig;
        } else {
            // Default config when no TV device is linked
            tvControllerConfig = new TVControllerConfig.Builder()
                    .setAudioEnable(0)
                    .setMicrophoneSwitch(1)
                    .setSpeakerSwitch(2)
                    .setCameraSwitch(2)
                    .build();
        }
        return tvControllerConfig;
    }

    public String getTvLocalUserId() {
        return tvLocalUserId;
    }

    public void setLocalUserId(String localUserId) {
        this.localUserId = localUserId;
    }

    public void setTvLocalUserId(String tvLocalUserId) {
        this.tvLocalUserId = tvLocalUserId;
    }
}
