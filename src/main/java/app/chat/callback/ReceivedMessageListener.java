/*
 * Incoming message listener; the one-argument form defaults to false, so implementers supply the
 * two-argument form.
 */
package app.chat.callback;

import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;

/**
 * 接收消息监听
 * <p>
 * 消息接收回调接口
 */

public interface ReceivedMessageListener {
  default boolean onReceived(ChatMessage message) {
    return false;
  }

  boolean onReceived(ChatMessage message, int left);
}
