package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat;

/**
 * A listener of the meeting's IM chat controller.
 */
public interface IMeetingIMCtrlCallBack {
}
