/*
 * Wraps websocket bytes decoded as a protobuf ChatMsg.
 */
package com.velberia.kim.core.message.websocket;

import com.velberia.kim.proto.kim.msg.v3.MsgType;

public class WebSocketMsgModel {
    public MsgType.ChatMsg raw;

    public WebSocketMsgModel(byte[] data) {
        // A parse failure is swallowed and leaves raw null, so callers must check raw before using
        // it.
        try {
            raw = MsgType.ChatMsg.parseFrom(data);
        } catch (Exception ignored) {
        }
    }

    @Override
    public String toString() {
        return "WebSocketMsgModel{" +
                "raw=" + raw +
                '}';
    }
}
