package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

import android.view.View;

import java.util.List;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.widget.webview.MeetingWebViewTool;
import cn.norvavio.yun.meetingsdk.bean.RemoteAVOptBean;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * The meeting screen as the engine and its plugins see it.
 */
public interface IMeetingMainView {
    IMeetingEngine getEngine();

    /** An engine event for the screen (121 hang-up countdown, 122 close it, 13, 14, 20 ...). */
    void notifyEvent(int eventType, Object param);

    /** Offers the host the choices for a meeting over its member count. */
    void ShowOverMemberNumControlPanel(List<IdName> models);

    void exitMeeting();

    void uploadAllLogFiles();

    boolean isFullScreen();

    void handleFoldScreenEvent();

    void rtcWarning(int warn);

    void showWarnHowling();

    void updateMeetingWarningHint(String text);

    void setScreenOrientation(int orientation);

    void setScreenLandscape(boolean land);

    void setSystemUILandFullScreen();

    void showEnterTip(String text);

    void onClickShowMeetingSharePanel();

    MeetingWebViewTool.WebViewHandler getWebViewHandler();

    void docFullscreen(boolean fullscreen);

    void screenShareFullscreen(boolean fullscreen);

    void videoFullscreen(boolean fullscreen);

    void fullScreenMeetingView(boolean fullscreen);

    void shareBarVisibleChange(boolean shareBarVisible);

    /** Restarts the idle wait before the meeting view goes full screen. */
    void resetFullScreenHandler();

    void setChatBubbleViewVisible(boolean visible);

    void goBack();

    void runOnUiThread(Runnable runnable);

    int getBottomMargin();

    int getTopMargin();

    View getRootView();

    void showMuteAllDialog();

    void setStatusBarVisible(boolean visible);

    void setStatusBarColor(String bgColor, boolean isBlackText);

    void notifyMeetingRemainingTime(long seconds);

    void closePage();

    void notifyWPPShareModeChange(int mode);

    void notifyPDFShareModeChange(int orientation, int mode);

    int getViewLayoutMode();

    void closeRtcSwitchDialog(String type);

    void showMeetingView();

    void hideMeetingView();

    void onClickBackBtn();

    void onTopBackBtnClick();

    void enterScreenShareView();

    void showDeviceOfflineConnectToast(String msg);

    void showExistErrorView(String url, String title);

    void topAndDownViewAnim(boolean show);

    void autoSetLandScape();

    void onClickMeetingMinimized();

    void meetingClose();

    void setMeetingLeaveViewVisible(boolean visible);

    void joinMeeting(CreateMeetingInfo info);

    void onClickShareDoc();

    boolean onClickShareScreen();

    void showRTCDeviceLocalDialog(int mediaType);

    /** The host switched this client's mic or camera (off at once, on after asking). */
    void handleRTCUserSwitchNotification(RemoteAVOptBean notification);
}
