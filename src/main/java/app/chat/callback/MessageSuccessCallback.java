/*
 * Single callback given the ChatMessage once an operation succeeds.
 */
package app.chat.callback;

import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;

/**
 * 消息回调监听
 * <p>
 * 消息发送/接收成功回调接口
 */

public interface MessageSuccessCallback {

  void onSuccess(ChatMessage chatMessage);
}
