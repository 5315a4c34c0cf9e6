package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat;

import app.chat.callback.AbstractChatMessageCallback;
import app.chat.callback.ConnectStatusListener;
import app.chat.callback.ReceivedMessageListener;
import app.chat.callback.ResultCallback;

/**
 * A listener of the meeting's IM chat controller; each part it does not want is null.
 */
public interface IMeetingIMCtrlCallBack {

    /** The chat's senders got their names and avatars: the list may be shown again. */
    void getUserInfoSuccess();

    /** Told the chat's unread count each time it changes. */
    ResultCallback<Integer> getLoadUnReadNumCallback();

    ConnectStatusListener getConnectionStatusListener();

    /** Told each message this client sent once the IM server took it. */
    AbstractChatMessageCallback getISendMessageCallback();

    /** Told each message another member sent. */
    ReceivedMessageListener getOnReceiveMessageListener();
}
