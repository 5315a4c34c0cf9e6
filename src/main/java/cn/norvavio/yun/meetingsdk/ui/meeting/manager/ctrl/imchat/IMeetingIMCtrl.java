package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat;

import java.util.List;

import cn.norvavio.yun.meetingbase.bean.chat.ChatMessageBean;
import cn.norvavio.yun.meetingbase.common.iInterface.BoolNotifyCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.IMeetingBaseCtrl;

/**
 * The meeting's IM chat controller, run through the meeting's stages like the RTC and websocket
 * controllers, reporting to IMeetingIMCtrlCallBack.
 */
public interface IMeetingIMCtrl extends IMeetingBaseCtrl<IMeetingIMCtrlCallBack> {

    /** Whether the chat service is bound and its IM connection is up, so a message can be sent. */
    boolean isReady();

    void sendMessageToGroup(String text);

    /** The chat as the panel lists it: messages, time stamps, names. */
    List<ChatMessageBean> getMessageList();

    void clearAllUnReadCount();

    void saveDraft(String draft);

    void getDraft(BoolNotifyCallback<String> callback);

    void removeCallBack(IMeetingIMCtrlCallBack callBack);

    /** Leaves the chat: the chat service is unbound and its IM connection closes. */
    void closeConnection();
}
