/*
 * Decodes recent-chat operations such as delete, sticky, read, leave or kick from personal events.
 * Each one is recorded on the chat repository as a chat id, an action name and an operator. load
 * parses the payload, and keyOf pairs the chat id with the raw action string. onBatch passes each
 * raw action through ChatOptType.parse and toActionName before writing. An action string is
 * recognised only when it exactly matches an enum constant name; all others end up as an empty
 * action name.
 */
package com.velberia.kim.core.service.ws.event.person

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.PersonalEvent
import com.velberia.kim.proto.event.v3.MessageEventType.EventRecentChatOperation
import com.norvavio.woa.lib.wlog.WLog

@OpTypeFilter(opTypes = [OpType.OP_TYPE_USER_CHAT_DELETE,
    OpType.OP_TYPE_USER_CHAT_RECOVERY,
    OpType.OP_TYPE_USER_CHAT_STICKY,
    OpType.OP_TYPE_USER_CHAT_UNSTICKY,
    OpType.OP_TYPE_USER_CHAT_DISTURB,
    OpType.OP_TYPE_USER_CHAT_UNDISTURB,
    OpType.OP_TYPE_USER_CHAT_READ,
    OpType.OP_TYPE_USER_CHAT_UNREAD,
    OpType.OP_TYPE_USER_CHAT_LEAVED,
    OpType.OP_TYPE_USER_CHAT_KICKED,
    OpType.OP_TYPE_USER_CHAT_DISMISS,
    OpType.OP_TYPE_USER_CHAT_MEMBER_ENTERED,
    OpType.OP_TYPE_USER_CHAT_ADDMSGASSISTANT,
    OpType.OP_TYPE_USER_CHAT_REMOVEMSGASSISTANT
])
class PersonalChatOptActionProcessor :
    BatchQueue<PersonalEvent, EventRecentChatOperation>() {
    override fun load(event: PersonalEvent): EventRecentChatOperation? {
        // Parse failures are caught and give null instead of an exception.
        return kotlin.runCatching {
            event.run {
                EventRecentChatOperation.parseFrom(
                    opData.value
                )
            }
        }.getOrNull()
    }

    override fun keyOf(
        event: PersonalEvent,
        action: EventRecentChatOperation
    ): String {
        // For example, chat 42 with action "sticky" gives "42_sticky", so sticky and unsticky on
        // the same chat get different keys.
        return "${action.chatId}_${action.action}"
    }

    /**
     * The lowercase constant names double as the incoming action strings, so renaming a constant
     * changes which strings parse is able to recognise.
     */
    enum class ChatOptType {
        sticky,
        delete,
        unsticky,
        chat_read,
        dismiss, //解散群聊
        undisturb,
        disturb,
        unknow,
        chat_unread,
        member_leaved,
        member_kicked,
        member_entered,
        accept_share_qrcode,
        accept_share_url,
        add_msgAssistant,
        remove_msgAssistant,
        recovery;
        companion object {
            fun parse(str: String?): ChatOptType {
                try {
                    // A null string fails at str!! and an unknown name fails in valueOf, and both
                    // failures reach the catch. Matching is case-sensitive, so "Sticky" yields
                    // unknow.
                    return valueOf(str!!)
                } catch (e: Exception) {
                    // null or unknown names fall back to unknow
                }
                return unknow
            }
        }
    }

    /**
     * Most constants map to their own name. The exceptions are dismiss, member_kicked and
     * member_leaved, which become "chat_dismiss", "chat_kicked" and "chat_leave"; unknow falls to
     * the else branch and gives an empty string.
     */
    fun toActionName(optType: String): String {
        // Every raw action string is logged before it is parsed.
        WLog.infoFiltered("PersonalChatOptActionProcessor", "optType:$optType")
        val type = ChatOptType.parse(optType)
        return when (type) {
            ChatOptType.delete -> {
                "delete"
            }
            ChatOptType.sticky -> {
                "sticky"
            }
            ChatOptType.unsticky -> {
                "unsticky"
            }
            ChatOptType.chat_read -> {
                "chat_read"
            }
            ChatOptType.disturb -> {
                "disturb"
            }
            ChatOptType.undisturb -> {
                "undisturb"
            }
            ChatOptType.chat_unread -> {
                "chat_unread"
            }
            // For example, an incoming "dismiss" is stored as "chat_dismiss".
            ChatOptType.dismiss -> {
                "chat_dismiss"
            }
            ChatOptType.member_kicked -> {
                "chat_kicked"
            }
            ChatOptType.member_leaved -> {
                "chat_leave"
            }
            ChatOptType.member_entered -> {
                "member_entered"
            }
            ChatOptType.accept_share_qrcode -> {
                "accept_share_qrcode"
            }
            ChatOptType.accept_share_url -> {
                "accept_share_url"
            }
            ChatOptType.add_msgAssistant -> {
                "add_msgAssistant"
            }
            ChatOptType.remove_msgAssistant -> {
                "remove_msgAssistant"
            }
            ChatOptType.recovery -> {
                "recovery"
            }
            else -> ""
        }
    }

    override fun comparator(): (
        Pair<PersonalEvent, EventRecentChatOperation>,
        Pair<PersonalEvent, EventRecentChatOperation>
    ) -> Long {
        // Returns 1 for every pair, whatever the two entries contain.
        return { _, _ -> 1L }
    }

    /**
     * There is no empty check; an empty list still fetches the repository and then writes nothing.
     */
    override fun onBatch(lastActionList: MutableList<Pair<PersonalEvent, EventRecentChatOperation>>) {
        val chatRepository = KIMDependencies.getChatRepository()
        lastActionList.forEach {
            // Each entry is a separate write in list order. An unrecognised action is still
            // written, with an empty action name.
            chatRepository.updateChatOperation(
                it.second.chatId.toString(),
                toActionName(it.second.action),
                it.second.operator
            )
        }

    }
}
