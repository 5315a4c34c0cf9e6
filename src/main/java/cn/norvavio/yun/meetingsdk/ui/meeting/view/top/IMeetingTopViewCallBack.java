package cn.norvavio.yun.meetingsdk.ui.meeting.view.top;

/**
 * The callback type of the meeting screen's top parts; it marks which kind of part a
 * MeetingChildBaseView is.
 */
public interface IMeetingTopViewCallBack {
}
