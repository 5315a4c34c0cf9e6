/*
 * Parses chat custom-data updates from personal events and stores each update's custom data on its
 * chat through the chat repository. load filters by op type and parses the payload, keyOf groups
 * updates by chat, and onBatch applies them one by one in list order. The writes are not wrapped
 * in a transaction.
 */
package com.velberia.kim.core.service.ws.event.person

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.PersonalEvent
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatCustomData

@OpTypeFilter(opTypes = [OpType.OP_TYPE_USER_CHAT_CUSTOM_DATA_UPDATE])
class PersonalChatCustomDataUpdateActionProcessor :
    BatchQueue<PersonalEvent, EventChatCustomData>() {
    override fun load(event: PersonalEvent): EventChatCustomData? {
        // This checks the raw op type number on top of the class-level filter; any other number
        // yields null and the payload is not parsed.
        if (event.opType.number != 218) return null
        // A parse failure is caught and turned into null.
        return kotlin.runCatching { event.run { EventChatCustomData.parseFrom(opData.value) } }
            .getOrNull()
    }

    override fun keyOf(event: PersonalEvent, action: EventChatCustomData): String {
        // Only the chat id is part of the key, so updates to one chat share a single key.
        return "${action.chatId}"
    }

    override fun comparator(): (
        Pair<PersonalEvent, EventChatCustomData>,
        Pair<PersonalEvent, EventChatCustomData>
    ) -> Long {
        return { _, _ ->
            1L
        }
    }

    override fun onBatch(lastActionList: MutableList<Pair<PersonalEvent, EventChatCustomData>>) {
        // An empty batch returns before the repository is even fetched.
        if (lastActionList.isEmpty()) return
        val chatRepository = KIMDependencies.getChatRepository()
        lastActionList.forEach {
            // Each entry is a separate write in list order, so if one chat appears twice, the
            // later entry's data is written last.
            chatRepository.updateCustomData(it.second.chatId.toString(), it.second.customData)
        }
    }
}
