/*
 * Dispatches personal events from the event stream, exposed as a lazily created singleton whose
 * creation is synchronized. extractPayload filters raw Event messages and decodes their opData
 * bytes into a PersonalEvent, opTypeOf supplies the operation type, and declareHandlerClasses
 * lists the four BatchQueue handler classes that the EventDispatcher base works with.
 */
package com.norvavio.woa.service.websocket.eventstream.person

import com.velberia.kim.core.service.ws.event.person.PersonalBoxOptActionProcessor
import com.velberia.kim.core.service.ws.event.person.PersonalChatCustomDataUpdateActionProcessor
import com.velberia.kim.core.service.ws.event.person.PersonalChatOptActionProcessor
import com.velberia.kim.core.service.ws.event.person.PersonalChatRenameActionProcessor
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.service.ws.event2.EventDispatcher
import com.velberia.kim.proto.event.v3.EventTypeOuterClass
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.Event
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.PersonalEvent

class KIMEventStreamPersonalProcessor : EventDispatcher<PersonalEvent>() {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            KIMEventStreamPersonalProcessor()
        }
    }

    override fun declareHandlerClasses(): List<Class<out BatchQueue<PersonalEvent, *>>> {
        return arrayListOf(
            PersonalChatOptActionProcessor::class.java,
            PersonalBoxOptActionProcessor::class.java,
            PersonalChatRenameActionProcessor::class.java,
            PersonalChatCustomDataUpdateActionProcessor::class.java,
        )
    }

    override fun opTypeOf(channelEvent: PersonalEvent): EventTypeOuterClass.OpType {
        return channelEvent.opType
    }

    override fun extractPayload(event: Event): PersonalEvent? {
        // Events with any other type value are not personal payloads here and yield null.
        if (event.eventTypeValue != 2) {
            return null
        }

        // Events with this consumer type value are dropped even when the event type matched.
        if (event.eventConsumerTypeValue == 2) {
            return null
        }
        // A parse failure is swallowed by runCatching and also returns null, so callers cannot
        // tell a malformed payload from a filtered event.
        return runCatching { PersonalEvent.parseFrom(event.opData.value) }.getOrNull()
    }


}
