package com.velberia.kim.core.filter;

import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel;

/**
 * 监听websocket过来的消息是否需要过滤掉
 *
 */
public interface MessageFilter {
    /**
     * Returning true filters the incoming command frame out (no listener hears it), and false lets it on.
     */
    boolean accept(WebSocketOrderMsgModel message);
}
