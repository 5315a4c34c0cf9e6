package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

import android.view.View;

import java.util.List;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * The meeting screen as the engine and its plugins see it.
 */
public interface IMeetingMainView {

    IMeetingEngine getEngine();

    /** An engine or plugin event by code (121 hang-up countdown, 122 its end, 13, 14, 20, ...). */
    void notifyEvent(int eventType, Object param);

    /** The server let this client in with this meeting. */
    void joinMeeting(CreateMeetingInfo info);

    /** The client is out of the meeting; MeetingData's leave reason says why. */
    void exitMeeting();

    /** This client left or ended the meeting itself. */
    void meetingClose();

    View getRootView();

    void showMeetingView();

    void showEnterTip(String text);

    void ShowOverMemberNumControlPanel(List<IdName> models);

    void notifyMeetingRemainingTime(long seconds);

    boolean isFullScreen();

    void fullScreenMeetingView(boolean fullscreen);

    void docFullscreen(boolean fullscreen);

    void screenShareFullscreen(boolean fullscreen);

    void videoFullscreen(boolean fullscreen);

    void shareBarVisibleChange(boolean shareBarVisible);

    void resetFullScreenHandler();

    void setScreenLandscape(boolean land);

    void setSystemUILandFullScreen();

    void autoSetLandScape();

    void onClickShowMeetingSharePanel();

    void onClickMeetingMinimized();

    boolean onClickShareScreen();

    void showRTCDeviceLocalDialog(int mediaType);

    void handleFoldScreenEvent();
}
