/*
 * Classifies an event as personal, chat or global; each subtype defaults its event type to the
 * matching constant.
 */
package com.velberia.kim.core.service.ws.event2

import com.velberia.kim.proto.event.v3.EventTypeOuterClass

open class EventKind(val eventType: EventTypeOuterClass.EventType) {

    data class Personal(val type: EventTypeOuterClass.EventType = EventTypeOuterClass.EventType.EVENT_TYPE_PERSONAL)
        : EventKind(type) {

    }

    /**
     * Chat kinds compare equal by chat id and event type.
     */
    data class Chat(val chatId: Long, val type: EventTypeOuterClass.EventType = EventTypeOuterClass.EventType.EVENT_TYPE_CHAT)
        : EventKind(type) {

    }

    data class Global(var type: EventTypeOuterClass.EventType = EventTypeOuterClass.EventType.EVENT_TYPE_GLOBAL)
        : EventKind(type) {

    }

}
