package com.velberia.kim.core.filter;

import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel;

/**
 * 监听websocket过来的消息是否需要过滤掉
 *
 */
public interface MessageFilter {
    /**
     * Returning true keeps the incoming command frame, and false filters it out.
     */
    boolean accept(WebSocketOrderMsgModel message);
}
