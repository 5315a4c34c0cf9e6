/*
 * Turns chat setting events into batches applied by ChatSettingChangeTask. load parses the
 * payload, and keyOf groups events by chat id and action string. onBatch schedules one task
 * holding the whole list on the database modification scheduler.
 */
package com.velberia.kim.core.service.ws.event.chat

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.db.scheduler.DbModificationScheduler
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.ChatEvent
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatSetting

@OpTypeFilter(opTypes = [OpType.OP_TYPE_CHAT_SETTING])
class ChatSettingChangeActionProcessor :
    BatchQueue<ChatEvent, EventChatSetting>() {

    override fun load(event: ChatEvent): EventChatSetting? {
        return runCatching {
            // A payload that fails to parse yields null instead of throwing.
            EventChatSetting.parseFrom(event.opData.value)
        }.getOrNull()
    }

    override fun comparator(): (Pair<ChatEvent, EventChatSetting>, Pair<ChatEvent, EventChatSetting>) -> Long = ActionComparator

    /**
     * 不比较先后顺序，始终返回 1
     */
    private object ActionComparator : Function2<Pair<ChatEvent, EventChatSetting>, Pair<ChatEvent, EventChatSetting>, Long> {
        override fun invoke(one: Pair<ChatEvent, EventChatSetting>, two: Pair<ChatEvent, EventChatSetting>): Long {
            return 1L
        }
    }

    override fun keyOf(event: ChatEvent, action: EventChatSetting): String {
        // Each distinct action gets its own key per chat. Chat 42 with enable_join_approve gives
        // 42_enable_join_approve, so enable_join_approve and disable_join_approve for the same
        // chat keep separate keys.
        return "${action.chatId}_${action.action}"
    }

    override fun onBatch(lastActionList: List<Pair<ChatEvent, EventChatSetting>>) {
        val chatRepository = KIMDependencies.getChatRepository()
        DbModificationScheduler.instance.schedule(
            "ChatSettingChangeActionProcessor",
            ChatSettingChangeTask(chatRepository, lastActionList)
        )
    }
}
