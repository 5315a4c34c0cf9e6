/*
 * Carries the same four values as KIMCoreChatPropsResult for a chat property change.
 */
package com.velberia.kim.core.api.callback;

public interface KIMChatPropsListener {
    void change(String chatId, String prop, long lastMsgTime, long nowTime);
}
