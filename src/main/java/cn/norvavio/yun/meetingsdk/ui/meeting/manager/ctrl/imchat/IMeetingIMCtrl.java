package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat;

import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.IMeetingBaseCtrl;

/**
 * The meeting's IM chat controller, run through the meeting's stages like the RTC and websocket
 * controllers, reporting to IMeetingIMCtrlCallBack.
 */
public interface IMeetingIMCtrl extends IMeetingBaseCtrl<IMeetingIMCtrlCallBack> {
}
