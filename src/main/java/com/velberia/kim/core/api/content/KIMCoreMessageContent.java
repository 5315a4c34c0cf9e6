package com.velberia.kim.core.api.content;

import com.velberia.kim.core.model.MessageType;

import java.io.Serializable;
import java.util.List;

/** Body of a message; serialised to JSON as the message content. */
public abstract class KIMCoreMessageContent implements Serializable {

    public abstract MessageType type();

    /** Users the content mentions. */
    public abstract List<String> userIds();
}
