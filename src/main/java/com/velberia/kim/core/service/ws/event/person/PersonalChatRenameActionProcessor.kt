/*
 * Parses chat-rename events from personal events and applies the new chat names through
 * RenameTask, all inside one chat-repository transaction. load parses the payload, keyOf builds
 * the key, and the comparator orders entries by utime. onBatch hands the whole list over at once.
 */
package com.velberia.kim.core.service.ws.event.person

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.PersonalEvent
import com.velberia.kim.proto.event.v3.MessageEventType

/**
以ChatId+UserId+修改时间作为数据消息的key
 */
@OpTypeFilter(opTypes = [OpType.OP_TYPE_USER_CHAT_RENAME])
class PersonalChatRenameActionProcessor :
    BatchQueue<PersonalEvent, MessageEventType.ChatNameEvent>() {
    override fun load(event: PersonalEvent): MessageEventType.ChatNameEvent? {
        // A parse failure is caught and returned as null.
        return kotlin.runCatching { event.run { MessageEventType.ChatNameEvent.parseFrom(opData.value) } }
            .getOrNull()
    }

    override fun keyOf(event: PersonalEvent, action: MessageEventType.ChatNameEvent): String {
        // For example, chat 7, user 3 and utime 1000 give "7_3_1000".
        return "${action.chatId}_${action.userId}_${action.utime}"
    }

    override fun comparator(): (
        Pair<PersonalEvent, MessageEventType.ChatNameEvent>,
        Pair<PersonalEvent, MessageEventType.ChatNameEvent>
    ) -> Long {
        // Computes o2.utime minus o1.utime, which is positive when the second entry is newer; for
        // example, 1000 and 1500 give 500.
        return { o1, o2 ->
            o2.second.utime - o1.second.utime
        }
    }

    override fun onBatch(lastActionList: MutableList<Pair<PersonalEvent, MessageEventType.ChatNameEvent>>) {
        val chatRepository = KIMDependencies.getChatRepository()
        // Passing RenameTask to runInTransaction puts all of the batch's name updates into one
        // transaction.
        chatRepository.runInTransaction(RenameTask(lastActionList, chatRepository))

    }


}
