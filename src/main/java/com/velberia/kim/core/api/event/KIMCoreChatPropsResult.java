/*
 * Event result for one chat's property change, read by Gson under fixed keys. It names no users,
 * so getAllUserId returns a new empty list on each call.
 */
package com.velberia.kim.core.api.event;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** Result for a change to one chat's personal properties (read, sticky, disturb, ...). */
public class KIMCoreChatPropsResult implements KIMCoreEventResult {

    @SerializedName("chatId")
    public String chatId;

    @SerializedName("prop")
    public String prop;

    @SerializedName("lastMsgTime")
    public long lastMsgTime;

    @SerializedName("nowTime")
    public long nowTime;

    /**
     * The values are the ones KIMChatPropsListener.change receives, in the same order.
     */
    public KIMCoreChatPropsResult(String chatId, String prop, long lastMsgTime, long nowTime) {
        this.chatId = chatId;
        this.prop = prop;
        this.lastMsgTime = lastMsgTime;
        this.nowTime = nowTime;
    }

    @Override
    public String getChatId() {
        return chatId;
    }

    @Override
    public List<String> getAllUserId() {
        return new ArrayList<>();
    }
}
