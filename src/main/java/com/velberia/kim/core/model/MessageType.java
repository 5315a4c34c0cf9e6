package com.velberia.kim.core.model;

/**
 * Message content types. The ordinal is what goes over the wire as content_type and what the
 * message table stores as msg_type.
 */
public enum MessageType {
    TYPE_CUSTOM,
    TYPE_TEXT,
    TYPE_IMAGE,
    TYPE_FILE,
    TYPE_MERGE,
    TYPE_VIDEO,
    TYPE_PIC_TEXT;

    public static MessageType of(int ordinal) {
        MessageType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : TYPE_CUSTOM;
    }
}
