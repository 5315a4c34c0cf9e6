package cn.norvavio.yun.meetingsdk.tvlink;

import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;

/**
 * Listener of the TV link: device info, link and offline states, and the switches the TV reports.
 */
public interface TVEventCallback {
    void onTVDeviceInfo(TVDeviceInfoBean.DataBean deviceInfo);

    void onTVLinkSuccess();

    void onTVOffline();

    void onTVDisconnectSucceed(int disconnectReason);

    void onTVAudioRouteEvent(int audioRouting);

    void onTVCameraConfigEvent(int cameraSwitch);

    void onTVMicroConfigEvent(int microphoneSwitch);

    void onTVSpeakerConfigEvent(int speakerSwitch);
}
