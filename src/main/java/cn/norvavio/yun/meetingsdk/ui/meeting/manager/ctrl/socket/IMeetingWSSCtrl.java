/*
 * Declares the WebSocket signalling control of a meeting: creating, closing and reconnecting the
 * socket, and sending requests for admission approval, host settings, speaker and microphone
 * rules, RTC and screen-share tokens, document sharing, and closing or leaving the meeting. It
 * also uploads camera, speaker, mic, network and audio status. Results come back in mixed forms:
 * boolean, int or nothing.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket;

import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.IMeetingBaseCtrl;

import websocket.WebsocketApiHelper;

/**
 * Socket events go to adapters of type MeetingSocketCallBackAdapter, the type IMeetingEngine
 * passes to registerSocketCallBack and unRegisterSocketCallBack.
 */
public interface IMeetingWSSCtrl extends IMeetingBaseCtrl<MeetingSocketCallBackAdapter> {


    void createWebSocket(String url);

    void closeWebSocket();

    /**
     * A second closing path beside closeWebSocket; IMeetingEngine declares its own
     * forceCloseWebSocket with the same signature.
     */
    void forceCloseWebSocket();

    void reconnectRightNow();

    int sendWebSocketMessage(String s);

    void requestInitData();

    boolean requestApplyList();

    boolean setEnterAuth(String enterAuth, boolean enterAuthStatus, String enterAuthMsg, String tenantId);

    boolean enterMeetingApprove(String targetId, String approveResult, int approveRole, boolean isApproveAll, String approveMsg);

    boolean enterMeetingApproveBatch(boolean resultStatus);

    void sendSetOpenCameraPermission(boolean needOpenCamera);

    void uploadUserName(String userId, String userName);

    /**
     * These three volume methods share their names and signatures with methods on IMeetingRtcCtrl.
     */
    int enableAudioVolumeIndication(boolean enable);

    int adjustPlaybackSignalVolume(int volume);

    int adjustRecordingSignalVolume(int volume);

    void uploadCameraStatus(int type);

    void uploadSpeakerStatus(int type);

    void uploadMicStatus(int type);

    void uploadNetStatus(int level);

    void uploadAudioStatus(int level);

    WebsocketApiHelper getWebsocketApiHelper();

    boolean sendMeetingHostSetRequest(String message);

    void sendAllMicroPhoneOffExcludeHostAndSpeaker();

    void sendAllShareForbiddenExcludeHostAndSpeaker();

    boolean sendRequestMeetingSpeakerSet(String targetId);

    void switchScreenShareState(int screenShareState);

    boolean sendNotifyLocalMicroPhoneHowling();

    boolean sendRequestMeetingGetInfo();

    boolean sendRequestRtcTokenRenew();

    boolean sendRequestRtcScreenTokenGet();

    boolean sendRequestRtcScreenTokenRenew();

    boolean sendRequestRtcScreenSwitch(boolean open);

    boolean sendRequestRtcScreenLeave();

    void notifyJoinedRtc();

    void sendRequestMeetingClose();

    void sendRequestMeetingLeave();

    void sendRequestDOCOpen(long docId, int type);

    void sendRequestDOCPermissionChange(long userId, int permission);

    void sendRequestDOCFollow();

    void sendRequestStopFileShare();

    void notifyHostCameraStreamCountOversizeOpenFailed();

    void notifyHostCameraStreamCountOversizeConfirm();

    void notifyHostCameraStreamCountOversize();

    void sendRequestUserList();

    void sendRequestRtcTokenGet();
}
