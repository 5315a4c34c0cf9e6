/*
 * Makes onSuccess mandatory but gives onAttached and onError empty defaults, so subclasses
 * override only the stages they need.
 */
package app.chat.callback;

import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;

/**
 * 聊天消息抽象回调
 * <p>
 * 消息收发的回调接口抽象
 */

public abstract class AbstractChatMessageCallback implements MessageSuccessCallback {

  @Override
  public abstract void onSuccess(ChatMessage chatMessage);

  public void onAttached(ChatMessage chatMessage) {

  }

  public void onError(ChatMessage chatMessage, int errorCode) {

  }
}
