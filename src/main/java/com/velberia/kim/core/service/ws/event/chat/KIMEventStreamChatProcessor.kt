/*
 * Routes chat events from the event stream to their batch queues. extractPayload unwraps a
 * ChatEvent from a generic Event, and opTypeOf exposes its op type for dispatch.
 * declareHandlerClasses names the four queue classes that can receive chat events.
 */
package com.velberia.kim.core.service.ws.event.chat

import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.service.ws.event2.EventDispatcher
import com.velberia.kim.proto.event.v3.EventTypeOuterClass
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.ChatEvent
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.Event
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType

class KIMEventStreamChatProcessor : EventDispatcher<ChatEvent>() {
    override fun opTypeOf(channelEvent: ChatEvent): OpType {
        return channelEvent.opType
    }

    override fun declareHandlerClasses(): MutableList<Class<out BatchQueue<ChatEvent, *>>> {
        return arrayListOf(
            ChatMemberChangeActionProcessor::class.java,
            ChatSettingChangeActionProcessor::class.java,
            ChatMemberStateChangeActionProcessor::class.java,
            ChatMemberCustomDataUpdateActionProcessor::class.java,
        )
    }


    override fun extractPayload(event: Event): ChatEvent? {
        // Only events whose type value is 3 and whose consumer type value is not 2 are parsed.
        // Others, and payloads that fail to parse, give null.
        if (event.eventTypeValue != 3) {
            return null
        }
        if (event.eventConsumerTypeValue == 2) {
            return null
        }
        return runCatching {
            EventTypeOuterClass.ChatEvent.parseFrom(event.opData.value)
        }.getOrNull()
    }

    companion object {
        /**
         * Built on first access through lazy, which synchronizes by default, so one shared
         * instance is created.
         */
        val instance by lazy { KIMEventStreamChatProcessor() }
    }
}
