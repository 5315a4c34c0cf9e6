/*
 * Declares the actions behind the meeting screen's buttons: microphone, camera, speaker, ending or
 * minimising the meeting, back, sharing, copying the access code and TV scanning.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface;

/**
 * The clicks of the meeting screen's buttons the engine handles.
 */
public interface IMeetingClickCallback {

    void onClickMicPhoneBtn();

    void onClickCameraBtn();

    void onClickSwitchCamera();

    void onClickSpeakerBtn();

    void onClickOverMeetingBtn();

    void onClickMeetingMinimized();

    void onClickBackBtn();

    void onClickShowMeetingSharePanel();

    void onClickShare(String type);

    void onClickShareScreen();

    void onClickCopyAccessCode();

    void onClickScanTv();
}
