package com.velberia.kim.core.api;

import com.velberia.kim.core.api.content.KIMCoreTextMessage;

/** Builds outgoing messages. */
public final class KIMCoreMessageFactory {

    private KIMCoreMessageFactory() {
    }

    public static KIMCoreMessage createText(String text, MessageParamBuilder param) {
        return new KIMCoreMessage(param.chatId, new KIMCoreTextMessage(text), param.ext);
    }

    /** The chat a new message goes to and its optional extension JSON. */
    public static class MessageParamBuilder {
        final String chatId;
        String ext;

        public MessageParamBuilder(String chatId) {
            this.chatId = chatId;
        }

        public MessageParamBuilder setExt(String ext) {
            this.ext = ext;
            return this;
        }
    }
}
