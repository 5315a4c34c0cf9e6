/*
 * Turns chat events carrying member custom data into update batches that are written to the chat
 * repository. load parses each event's payload, and keyOf groups events by chat and member ids.
 * onBatch wraps the resulting list in a ChatMemberCustomDataUpdateTask and hands it to the
 * database modification scheduler.
 */
package com.velberia.kim.core.service.ws.event.chat

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.db.scheduler.DbModificationScheduler
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.ChatEvent
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatMemberCustomData

@OpTypeFilter(opTypes = [OpType.OP_TYPE_CHAT_MEMBER_CUSTOM_DATA_UPDATE])
class ChatMemberCustomDataUpdateActionProcessor :
    BatchQueue<ChatEvent, EventChatMemberCustomData>() {

    override fun load(event: ChatEvent): EventChatMemberCustomData? {
        return when (event.opType.number) {
            // Only an op type number of 309 is parsed. Any other number, and any payload that
            // fails to parse, yields null instead of throwing.
            309 -> runCatching {
                EventChatMemberCustomData.parseFrom(event.opData.value)
            }.getOrNull()
            else -> null
        }
    }

    override fun comparator(): (Pair<ChatEvent, EventChatMemberCustomData>, Pair<ChatEvent, EventChatMemberCustomData>) -> Long = ActionComparator

    /**
     * 不比较先后顺序，始终返回 1
     */
    private object ActionComparator : Function2<Pair<ChatEvent, EventChatMemberCustomData>, Pair<ChatEvent, EventChatMemberCustomData>, Long> {
        override fun invoke(
            one: Pair<ChatEvent, EventChatMemberCustomData>,
            two: Pair<ChatEvent, EventChatMemberCustomData>
        ): Long {
            return 1L
        }
    }

    /**
     * Events for the same chat collapse to one key if their mid lists hold the same ids in the
     * same order, so the latest custom data wins. The list is written into the key through its
     * string form.
     */
    override fun keyOf(event: ChatEvent, action: EventChatMemberCustomData): String {
        // For example, chatId 42 with mids 7 and 8 gives a key like 42_[7, 8], while mids 8 and 7
        // give a different key.
        return "${action.chatId}_${action.midsList}"
    }

    override fun onBatch(lastActionList: List<Pair<ChatEvent, EventChatMemberCustomData>>) {
        val chatRepository = KIMDependencies.getChatRepository()
        // The repository is looked up on each batch and passed into the task, so the task does no
        // lookup of its own.
        DbModificationScheduler.instance.schedule(
            "ChatMemberCustomDataUpdateActionProcessor", ChatMemberCustomDataUpdateTask(
                lastActionList, chatRepository
            )
        )
    }
}
