package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin;

/**
 * The engine's fee report part: when the local microphone, camera and screen share are open, and
 * whose screen share is on.
 */
public interface IMEFreePlugin {

    void setShareScreenUid(int uid);

    void openMicFreeReport();

    void closeMicFreeReport();

    void openCameraFreeReport();

    void closeCameraFreeReport();

    void startScreenShareFreeReport();

    void stopScreenShareFreeReport();

    void destroyFreeReport();
}
