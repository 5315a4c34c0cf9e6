/*
 * Declares the calls the engine makes toward the meeting screen: showing or clearing its views,
 * the share bar and status bar, member count, host and role changes, tips, documents, name and
 * microphone marks on video, and clipboard or installed-app checks; the boolean methods let the
 * engine ask the screen what it supports.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin;

import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meetingbase.bean.IdName;

/**
 * What the engine passes on to the meeting screen and its child views.
 */
public interface IMeetingEngineDispatcher {

    void showMeetingView();

    void removeChildView();

    void enterContentShareItem();

    void shareBarVisibleChange(boolean show);

    void showShareStatusBar(boolean show);

    /**
     * Both the previous and the new count are passed, so the view can compare them.
     */
    void updateMemberCountView(int oldCount, int newCount);

    void updateHostChangePanel();

    void onNotifyRefreshRole(boolean canSpeak, Object param);

    void showEnterTip(String content);

    void ShowOverMemberNumControlPanel(List<IdName> models);

    void updateDocTimeView(String time);

    void wordSelected(MeetingFileBus.MeetingFile meetingFile);

    boolean supportShowMicIconInVideoView();

    void setForbidVideoViewMicMask(int mask);

    boolean hideNameTxtInVideo();

    void setForbidVideoViewNameMask(int mask);

    boolean checkThirdAppInstalled(String packageName);

    void copyToClipboard(String text);
}
