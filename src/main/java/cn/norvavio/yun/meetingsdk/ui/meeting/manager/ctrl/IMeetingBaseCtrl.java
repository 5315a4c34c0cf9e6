package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl;

import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;

/**
 * A meeting controller the engine runs through the meeting's stages (enter, join, RTC channel,
 * leave, finish, destroy) and hands its sibling controllers to; T is the callback it reports to.
 */
public interface IMeetingBaseCtrl<T> {

    void enterMeeting(String meetingUrl, String wpsSid, String meetingUA);

    void onCreateViewed();

    void joinMeeting(CreateMeetingInfo result);

    void joinRtcChannel();

    void leaveRtcChannel();

    void leaveMeeting();

    void finishMeeting();

    void resetMeeting();

    void destroyMeeting();

    void setCallBack(T c);

    void setRTCCallBack(IMeetingRtcCtrl meetingRtcCtrl);

    void setWSSCallBack(IMeetingWSSCtrl meetingWSSCtrl);

    void notifyEvent(int eventType, Object param);
}
