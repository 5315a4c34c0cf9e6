package cn.norvavio.yun.meetingsdk.aidl;

import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;

// The chat panel's side of the chat service: what the service tells each bound client.
interface IChatIMClient {
    void onStatus(int status);
    void onConnectStatus(int statusCode);
    void onReceived(in ChatMessage message);
    void onReceivedMessages(in List<ChatMessage> messages, int left);
    void onSendSuccess(in ChatMessage message);
    void receiveUnReadCount(int count);
    void clearUnreadCountSuccess();
}
