/*
 * Declares a broadcaster that takes IChatIMClient registrations and pushes connection status,
 * unread counts, received and sent messages, clear events, notification counts and full message
 * lists to them.
 */
package app.chat.callback;

import cn.norvavio.yun.meetingsdk.aidl.IChatIMClient;
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;

import java.util.List;

/**
 * 聊天消息广播
 * <p>
 * 聊天广播接口 用于广播连接状态和消息
 * 连接状态/清除成功/发送成功/接收成功/未读消息数
 */

public interface ChatIMBroadcastReceiver {
  void registerCallback(IChatIMClient chatIMClient);

  void unregisterCallback(IChatIMClient chatIMClient);

  /*广播连接状态*/
  void broadCastConnectStatus(int statusCode);

  void broadCastUnReadCount(int count);

  void broadCastOnReceived(ChatMessage message);

  void broadCastSendSuccess(ChatMessage message);

  void broadCastClearSuccess();

  void broadCastNotify(int messageCount);

  void pushAllMessageToClient(List<ChatMessage> messages);
}
