/*
 * Turns batches of chat stream events into typed chat actions and decides, per chat, whether a
 * given user has left it. Each parse method unwraps every EventHolder through the shared
 * KIMEventStreamChatProcessor instance and drops holders that yield no payload. It feeds the rest
 * into a fresh action processor of the matching kind and wraps each drained pair in a small result
 * type. getLeaveGroupResults consumes the output of parseChatActions, and the OpType predicates
 * classify events for it and for callers. The mapper holds no fields, and each parse call creates
 * its own processor, so calls do not share processor state.
 */
package com.velberia.kim.core.chat.event

import com.velberia.kim.core.service.ws.event.chat.ChatMemberChangeActionProcessor
import com.velberia.kim.core.service.ws.event.chat.ChatMemberCustomDataUpdateActionProcessor
import com.velberia.kim.core.service.ws.event.chat.ChatMemberStateChangeActionProcessor
import com.velberia.kim.core.service.ws.event.chat.ChatSettingChangeActionProcessor
import com.velberia.kim.core.service.ws.event.chat.KIMEventStreamChatProcessor
import com.velberia.kim.core.service.ws.event2.EventHolder
import com.velberia.kim.proto.event.v3.EventTypeOuterClass
import com.velberia.kim.proto.event.v3.MessageEventType
import com.velberia.kim.proto.identity.v3.IdentityType

class ChatEventMapper {
    /**
     * Outcome for one chat: isLeave is true when the user's last relevant action in that chat was
     * leaving or being kicked; chatId is taken from the last action message, not from the grouping
     * key.
     */
    data class LeaveGroupResult(val isLeave: Boolean, val chatId: Long)
    /**
     * Pairs a chat event with its member-change message; parseChatActions produces it and
     * getLeaveGroupResults reads it.
     */
    data class ChatEventAndAction(val chatEvent: EventTypeOuterClass.ChatEvent, val eventActionMsg: MessageEventType.EventActionMsg)
    data class ChatEventAndMemberCustomAction(
        val chatEvent: EventTypeOuterClass.ChatEvent,
        val eventActionMsg: MessageEventType.EventChatMemberCustomData
    )

    /**
     * Pairs a chat event with its setting-change message, as drained by the setting processor.
     */
    data class ChatSettingEvent(
        val chatEvent: EventTypeOuterClass.ChatEvent,
        val eventActionMsg: MessageEventType.EventChatSetting
    )

    /**
     * Pairs a chat event with its member send-status message, as drained by the state processor.
     */
    data class ChatMemberStateEvent(
        val chatEvent: EventTypeOuterClass.ChatEvent,
        val eventActionMsg: MessageEventType.EventChatMemberSendStatus
    )

    companion object {
        /**
         * Payloads are added in list order, and results come back in whatever order drain yields.
         * An empty list, or one where no holder has a payload, gives an empty result.
         */
        fun parseChatActions(woaEventList: List<EventHolder>): List<ChatEventAndAction> {
            val processor = ChatMemberChangeActionProcessor()
            val streamProcessor = KIMEventStreamChatProcessor.instance
            // Holders whose event yields a null payload are skipped via return@forEach, which ends
            // only this lambda iteration, not the whole method.
            woaEventList.forEach { woaEventHolder ->
                val payload = streamProcessor.extractPayload(woaEventHolder.event)
                    ?: return@forEach
                processor.add(payload)
            }
            // drain is called once after all adds, so every payload of the batch reaches the
            // processor before any pair is emitted.
            return processor.drain().map { ChatEventAndAction(it.first, it.second) }
        }

        /**
         * Same flow as parseChatActions, using the custom-data processor; each drained pair
         * becomes a ChatEventAndMemberCustomAction.
         */
        fun parseMemberCustomData(woaEventList: List<EventHolder>): List<ChatEventAndMemberCustomAction> {
            val processor = ChatMemberCustomDataUpdateActionProcessor()
            val streamProcessor = KIMEventStreamChatProcessor.instance

            woaEventList.forEach { woaEventHolder ->
                val payload = streamProcessor.extractPayload(woaEventHolder.event)
                    ?: return@forEach
                processor.add(payload)
            }
            return processor.drain().map { ChatEventAndMemberCustomAction(it.first, it.second) }
        }

        /**
         * Same flow, using the setting processor; each drained pair becomes a ChatSettingEvent.
         */
        fun parseSettingEvents(woaEventList: List<EventHolder>): List<ChatSettingEvent> {
            val processor = ChatSettingChangeActionProcessor()
            val streamProcessor = KIMEventStreamChatProcessor.instance

            woaEventList.forEach { woaEventHolder ->
                val payload = streamProcessor.extractPayload(woaEventHolder.event)
                    ?: return@forEach
                processor.add(payload)
            }
            return processor.drain().map { ChatSettingEvent(it.first, it.second) }
        }

        /**
         * Same flow, using the member-state processor; each drained pair becomes a
         * ChatMemberStateEvent.
         */
        fun parseMemberStateEvents(woaEventList: List<EventHolder>): List<ChatMemberStateEvent> {
            val processor = ChatMemberStateChangeActionProcessor()
            val streamProcessor = KIMEventStreamChatProcessor.instance

            woaEventList.forEach { woaEventHolder ->
                val payload = streamProcessor.extractPayload(woaEventHolder.event)
                    ?: return@forEach
                processor.add(payload)
            }
            return processor.drain().map { ChatMemberStateEvent(it.first, it.second) }
        }


        /**
         * 判断当前用户在各个群聊中是否已离开（主动退出或被踢出）
         */
        fun getLeaveGroupResults(
            lastActionList: List<ChatEventAndAction>,
            userId: Long
        ): List<LeaveGroupResult> {
            // 按照chatId进行分组
            val map = lastActionList.groupBy { it.chatEvent.chatId }
            // groupBy keeps keys in first-seen order and each group's actions in input order. The
            // result therefore has one entry per distinct chatId in that order, and the walk below
            // sees each chat's actions in list order.
            return map.map {
                // Default to the original chat id.
                var chatSession: Long = it.key
                // Assume we have not left by default.
                var userLeave = false
                // The last matching action in a group decides the flag, and actions that match no
                // branch leave it unchanged. Example for userId 5 in chat 10: a kick with targets
                // [5] followed by an entry with targets [5] gives false; an entry followed by a
                // leave with operator 5 gives true.
                it.value.forEach { chatEventAndAction ->
                    val opType = chatEventAndAction.chatEvent.opType
                    val msg = chatEventAndAction.eventActionMsg
                    // This is overwritten on every action, so the returned chatId comes from the
                    // last action message in the group.
                    chatSession = msg.chatId
                    val content = msg.content
                    // Only target user IDs are collected here. The leave check below compares the
                    // operator instead, so a leave counts only when the user is the one acting.
                    val targets = content.targetsList.map { identity: IdentityType.Identity -> identity.userID }
                    // Each branch tests a different op type, so at most one fires per action. A
                    // kick or join that names only other users leaves the flag as it was.
                    if (isMemberLeaved(opType) && content.operator.userID == userId) {
                        userLeave = true
                    } else if (isMemberKicked(opType) && targets.contains(userId)) {
                        // We were kicked (the operator kicked us out of the chat)
                        userLeave = true
                    } else if (isJoinAction(opType) && targets.contains(userId)) {
                        // We were added to this group.
                        userLeave = false
                    }
                }
                // An empty group cannot reach this point, because groupBy only creates keys that
                // have at least one action.
                LeaveGroupResult(userLeave, chatSession)
            }
        }

        /**
         * Counts direct entry and both share-accept paths as joining, so this is a superset of
         * isShareAccept and isMemberEntered.
         */
        fun isJoinAction(eventOpType: EventTypeOuterClass.OpType): Boolean {
            // 成员进入
            // 通过邀请链接
            // 通过二维码
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_MEMBER_ENTERED,
                EventTypeOuterClass.OpType.OP_TYPE_ACCEPT_SHARE_URL,
                EventTypeOuterClass.OpType.OP_TYPE_ACCEPT_SHARE_QRCODE -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * Each predicate from here on returns true only for the OpType values it lists and false
         * for every other value.
         */
        fun isChatSetting(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_CHAT_SETTING -> {
                    true
                }

                else -> {
                    false
                }
            }
        }


        fun isChatRename(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_CHAT_RENAME -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * Matches the same two share-acceptance ops that isJoinAction also treats as a join.
         */
        fun isShareAccept(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_ACCEPT_SHARE_URL,
                EventTypeOuterClass.OpType.OP_TYPE_ACCEPT_SHARE_QRCODE -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * 是否移交群主
         */
        fun isTransferOwner(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_TRANSFER_OWNER -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * 是否设为管理员
         */
        fun isSetAdmin(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_SET_ADMIN -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * 是否取消管理员
         */
        fun isDelAdmin(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_DEL_ADMIN -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * 判断是否被踢出群
         */
        fun isMemberKicked(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_MEMBER_KICKED -> {
                    // 被踢出群
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * 判断是否主动退出群
         */
        fun isMemberLeaved(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_MEMBER_LEAVED -> {
                    // 主动退出群
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * 是否为成员发言状态变更事件
         */
        fun isMemberSendStatus(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_CHAT_MEMBER_SEND_STATUS -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * 判断是否成员进入群聊
         */
        fun isMemberEntered(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_MEMBER_ENTERED -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

        /**
         * This is the union of isMemberKicked and isMemberLeaved. Unlike getLeaveGroupResults, it
         * does not check whose membership changed.
         */
        fun isMemberRemoved(eventOpType: EventTypeOuterClass.OpType): Boolean {
            return when (eventOpType) {
                EventTypeOuterClass.OpType.OP_TYPE_MEMBER_KICKED,
                EventTypeOuterClass.OpType.OP_TYPE_MEMBER_LEAVED -> {
                    true
                }

                else -> {
                    false
                }
            }
        }
    }
}
