/*
 * Declares lifecycle hooks for one message operation: start, failure carrying a CommonError, and
 * finish, each receiving the ChatMessage2 concerned.
 */
package com.velberia.kim.core.callback;

import com.velberia.kim.core.sync.ChatMessage2;
import com.velberia.kim.core.event.request.CommonError;

public interface BaseCallback {

    /**
     * 开始
     */
    void onStart(ChatMessage2 chatMessage);

    /**
     * 发送消息失败
     */
    void onError(ChatMessage2 chatMessage, CommonError commonError);

    /**
     * 结束
     */
    void onFinish(ChatMessage2 chatMessage);
}
