/*
 * Plain text content. Gson writes the TYPE_TEXT ordinal as content_type, plus the text. userIds
 * returns a new empty list, so a text names no mentioned users.
 */
package com.velberia.kim.core.api.content;

import com.google.gson.annotations.SerializedName;
import com.velberia.kim.core.model.MessageType;

import java.util.ArrayList;
import java.util.List;

public class KIMCoreTextMessage extends KIMCoreMessageContent {

    @SerializedName("content_type")
    private final int contentType = type().ordinal();

    @SerializedName("text")
    private String text;

    public KIMCoreTextMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public MessageType type() {
        return MessageType.TYPE_TEXT;
    }

    @Override
    public List<String> userIds() {
        return new ArrayList<>();
    }
}
