/*
 * Turns personal chat operation types into action names and answers yes/no questions about single
 * op types, such as box sticky, dismiss, kicked or renamed. The two batch methods take event
 * holders, extract a personal event payload from each, and feed the non-null ones into fresh
 * processor queues. They then drain a queue and wrap each drained pair in one of the two nested
 * records, each of which pairs a personal event with its action message.
 * getOptAndCustomDataUpdates feeds both the operation and the custom-data processors, but its
 * result comes only from the operation processor's drain.
 */
package com.velberia.kim.core.chat.event

import com.velberia.kim.core.service.ws.event.person.PersonalChatCustomDataUpdateActionProcessor
import com.velberia.kim.core.service.ws.event.person.PersonalChatOptActionProcessor
import com.velberia.kim.core.service.ws.event2.EventHolder
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType.*
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.PersonalEvent
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatCustomData
import com.velberia.kim.proto.event.v3.MessageEventType.EventRecentChatOperation
import com.norvavio.woa.service.websocket.eventstream.person.KIMEventStreamPersonalProcessor

class PersonalChatActions {
    companion object {

        /**
         * Ten user-chat op types map to fixed action names. Every other type, including the box
         * sticky and box unsticky types tested below, returns an empty string.
         */
        fun toActionName(eventOpType: OpType): String {
            return when (eventOpType) {
                OP_TYPE_USER_CHAT_DELETE -> "delete"
                OP_TYPE_USER_CHAT_STICKY -> "sticky"
                OP_TYPE_USER_CHAT_UNSTICKY -> "unsticky"
                OP_TYPE_USER_CHAT_DISTURB -> "disturb"
                OP_TYPE_USER_CHAT_UNDISTURB -> "undisturb"
                OP_TYPE_USER_CHAT_READ -> "chat_read"
                OP_TYPE_USER_CHAT_UNREAD -> "chat_unread"
                OP_TYPE_USER_CHAT_ADDMSGASSISTANT -> "add_msgAssistant"
                OP_TYPE_USER_CHAT_REMOVEMSGASSISTANT -> "remove_msgAssistant"
                OP_TYPE_USER_CHAT_RECOVERY -> "recovery"
                else -> ""
            }
        }

        /**
         * 根据WOA事件聚装关联事件的CustomDataUpdate
         */
        fun getCustomDataUpdates(woaEventList: List<EventHolder>): List<PersonalEventAndChatCustomDataUpdateAction> {
            // A new processor is built per call, so no batched state carries over between calls.
            val customDataBatchQueue = PersonalChatCustomDataUpdateActionProcessor()
            val kimEventStreamPersonalProcessor = KIMEventStreamPersonalProcessor.instance
            woaEventList.forEach {
                // extractPayload may return null for a holder; such holders are skipped and add
                // nothing to the batch.
                val personalEvent = kimEventStreamPersonalProcessor.extractPayload(it.event)
                if (personalEvent != null) {
                    customDataBatchQueue.add(personalEvent)
                }
            }
            // Each drained pair becomes one record: first is the personal event and second is the
            // custom-data message, in the order that drain returns them.
            return customDataBatchQueue.drain().map { PersonalEventAndChatCustomDataUpdateAction(it.first, it.second) }
        }

        /**
         * 根据WOA事件聚装关联事件的CustomDataUpdate和Operation
         */
        fun getOptAndCustomDataUpdates(woaEventList: List<EventHolder>): List<PersonalEventAndChatOperationAction> {
            val optBatchQueue = PersonalChatOptActionProcessor()
            val customDataBatchQueue = PersonalChatCustomDataUpdateActionProcessor()
            val kimEventStreamPersonalProcessor = KIMEventStreamPersonalProcessor.instance
            woaEventList.forEach {
                val personalEvent = kimEventStreamPersonalProcessor.extractPayload(it.event)
                // Inside apply, this is the non-null event, and the same instance is added to both
                // processors.
                personalEvent?.apply {
                    optBatchQueue.add(this)
                    customDataBatchQueue.add(this)
                }
            }
            // The returned list pairs each event with its operation message, taken from the
            // operation processor's drain.
            return optBatchQueue.drain().map { PersonalEventAndChatOperationAction(it.first, it.second) }
        }

        /**
         * True only for the box sticky and box unsticky op types, not for the plain
         * OP_TYPE_USER_CHAT_STICKY or UNSTICKY types named above.
         */
        fun isStickyChange(eventOpType: OpType): Boolean {
            return isBoxUnsticky(eventOpType) || isBoxSticky(eventOpType)
        }

        fun isBoxSticky(eventOpType: OpType): Boolean {
            return OP_TYPE_USER_CHAT_BOX_STICKY == eventOpType
        }

        fun isBoxUnsticky(eventOpType: OpType): Boolean {
            return OP_TYPE_USER_CHAT_BOX_UNSTICKY == eventOpType
        }

        fun isDismiss(eventOpType: OpType): Boolean {
            return OP_TYPE_USER_CHAT_DISMISS == eventOpType
        }

        fun isMemberEntered(eventOpType: OpType): Boolean {
            return OP_TYPE_USER_CHAT_MEMBER_ENTERED == eventOpType
        }

        fun isKicked(eventOpType: OpType): Boolean {
            return OP_TYPE_USER_CHAT_KICKED == eventOpType
        }

        fun isLeaved(eventOpType: OpType): Boolean {
            return OP_TYPE_USER_CHAT_LEAVED == eventOpType
        }

        fun isRenamed(eventOpType: OpType): Boolean {
            return OP_TYPE_USER_CHAT_RENAME == eventOpType
        }
    }


    /**
     * Pairs a personal event with the chat custom-data message drained for it.
     */
    data class PersonalEventAndChatCustomDataUpdateAction(
            val personalEvent: PersonalEvent,
            val eventActionMsg: EventChatCustomData
    )

    /**
     * Pairs a personal event with the recent-chat operation message drained for it.
     */
    data class PersonalEventAndChatOperationAction(
            val personalEvent: PersonalEvent,
            val eventActionMsg: EventRecentChatOperation
    )

}
