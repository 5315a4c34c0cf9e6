/*
 * Maps an event's type to an EventKind, or null for unknown types.
 */
package com.velberia.kim.core.service.ws.event2

import com.google.protobuf.InvalidProtocolBufferException
import com.velberia.kim.proto.event.v3.EventTypeOuterClass

fun EventTypeOuterClass.Event.toEventKind(): EventKind? {
    when (eventType) {
        EventTypeOuterClass.EventType.EVENT_TYPE_PERSONAL -> return EventKind.Personal()
        EventTypeOuterClass.EventType.EVENT_TYPE_CHAT -> {
            try {
                // Chat id comes from parsing the event's opData bytes as a ChatEvent; a parse
                // failure falls through to null.
                EventTypeOuterClass.ChatEvent.parseFrom(this.opData.value).run {
                    return EventKind.Chat(chatId)
                }
            } catch (e: InvalidProtocolBufferException) {
            }
        }
        EventTypeOuterClass.EventType.EVENT_TYPE_GLOBAL -> return EventKind.Global()
        else -> {
        }
    }
    return null
}
