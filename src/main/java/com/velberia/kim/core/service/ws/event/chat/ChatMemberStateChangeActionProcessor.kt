/*
 * Turns chat events carrying member send status changes into batches applied by
 * ChatMemberStateChangeTask. load parses the payload, and keyOf builds a key from the chat id and
 * both uid lists. onBatch schedules one task holding the whole list on the database modification
 * scheduler.
 */
package com.velberia.kim.core.service.ws.event.chat

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.db.scheduler.DbModificationScheduler
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.ChatEvent
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatMemberSendStatus

@OpTypeFilter(opTypes = [OpType.OP_TYPE_CHAT_MEMBER_SEND_STATUS])
class ChatMemberStateChangeActionProcessor :
    BatchQueue<ChatEvent, EventChatMemberSendStatus>() {

    override fun load(event: ChatEvent): EventChatMemberSendStatus? {
        // A payload that fails to parse yields null rather than throwing, and a parsed status with
        // both uid lists empty is still returned.
        return runCatching {
            EventChatMemberSendStatus.parseFrom(event.opData.value).let {
                if (it.enabledUidCount == 0 && it.disableUidCount == 0) {
                    // 仅读取计数，不做处理
                }
                it
            }
        }.getOrNull()
    }

    override fun comparator(): (Pair<ChatEvent, EventChatMemberSendStatus>, Pair<ChatEvent, EventChatMemberSendStatus>) -> Long = ActionComparator

    /**
     * 不比较先后顺序，始终返回 1
     */
    private object ActionComparator : Function2<Pair<ChatEvent, EventChatMemberSendStatus>, Pair<ChatEvent, EventChatMemberSendStatus>, Long> {
        override fun invoke(
            one: Pair<ChatEvent, EventChatMemberSendStatus>,
            two: Pair<ChatEvent, EventChatMemberSendStatus>
        ): Long {
            return 1L
        }
    }

    override fun keyOf(event: ChatEvent, action: EventChatMemberSendStatus): String {
        // Two events share a key only when the chat id and both lists match in content and order.
        // For example, chat 42 with enabled uid 1 and disabled uid 2 gives 42_[1]_[2].
        return "${action.chatId}_${action.enabledUidList}_${action.disableUidList}"
    }

    override fun onBatch(lastActionList: List<Pair<ChatEvent, EventChatMemberSendStatus>>) {
        val chatRepository = KIMDependencies.getChatRepository()
        DbModificationScheduler.instance.schedule(
            "ChatMemberStateChangeActionProcessor",
            ChatMemberStateChangeTask(chatRepository, lastActionList)
        )
    }
}
