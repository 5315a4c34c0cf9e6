package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom;

/**
 * The callback type of the meeting screen's bottom parts (bottom bars, footer, multi-function
 * bar); it marks which kind of part a MeetingChildBaseView is.
 */
public interface IMeetingBottomViewCallBack {
}
