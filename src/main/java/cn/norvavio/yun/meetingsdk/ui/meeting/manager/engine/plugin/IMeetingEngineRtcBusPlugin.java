package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin;

import android.app.Service;

/**
 * The engine's local media part: microphone, camera, speaker and audio route, remote video
 * subscription, the network state and the foreground service of a running meeting.
 */
public interface IMeetingEngineRtcBusPlugin {

    /** type: 0 this device, 1 a linked device supplies it. */
    void switchMicroPhoneStatus(boolean open, int type, boolean notify);

    void switchCameraStatus(boolean open, int type);

    void switchSpeakerStatus(boolean open, int type);

    void switchAudioStatus(boolean open, int type, boolean notify);

    void switchAudioRoute(int route);

    void muteUserRemoteVideoStream(int agoraUid, boolean mute);

    void notifyLocalAudioVolumeChanged(int volume);

    boolean isNetConnected();

    void updateNetworkConnected(boolean networkConnected);

    void startForeground(Service service);
}
