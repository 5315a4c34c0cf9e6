/*
 * Gives each of the eight TVEventCallback methods an empty body and drops the device info and the
 * int reason, route and switch values unread. A subclass, such as an anonymous listener, reacts
 * only to the events it overrides.
 */
package cn.norvavio.yun.meetingsdk.tvlink;

import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;

/**
 * A TVEventCallback that ignores every event, so a listener overrides only those it needs.
 */
public class SimpleTVEventCallback implements TVEventCallback {
    @Override
    public void onTVDeviceInfo(TVDeviceInfoBean.DataBean deviceInfo) {
    }

    @Override
    public void onTVLinkSuccess() {
    }

    @Override
    public void onTVOffline() {
    }

    @Override
    public void onTVDisconnectSucceed(int disconnectReason) {
    }

    @Override
    public void onTVAudioRouteEvent(int audioRouting) {
    }

    @Override
    public void onTVCameraConfigEvent(int cameraSwitch) {
    }

    @Override
    public void onTVMicroConfigEvent(int microphoneSwitch) {
    }

    @Override
    public void onTVSpeakerConfigEvent(int speakerSwitch) {
    }
}
