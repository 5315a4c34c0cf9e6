package cn.norvavio.yun.meetingsdk.ui.meeting.view.body;

/**
 * The callback type of the meeting screen's body parts (the body views and the pager pages);
 * it marks which kind of part a MeetingChildBaseView is.
 */
public interface IMeetingBodyViewCallBack {
}
