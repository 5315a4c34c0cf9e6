/*
 * Handles batches of chat member changes: entering, leaving, being kicked, setting or removing
 * admins and transferring the owner, as listed in the op-type filter. load decodes each event's
 * opData into an action message and drops events that fail to decode, and keyOf names each one by
 * chat id and seq. onBatch works out which chats the current user has left and submits an
 * ActionApplyTask to the database scheduler. That task removes those chats and then applies each
 * action to the members, in list order, inside one repository transaction.
 */
package com.velberia.kim.core.service.ws.event.chat

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.UserSession
import com.velberia.kim.core.db.scheduler.DbModificationScheduler
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.core.chat.event.ChatEventMapper
import com.velberia.kim.core.model.entity.ChatMemberEntity
import com.velberia.kim.core.repository.ChatRepository
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.ChatEvent
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.MessageEventType.EventActionMsg

@OpTypeFilter(
    opTypes = [
        OpType.OP_TYPE_MEMBER_ENTERED,
        OpType.OP_TYPE_MEMBER_LEAVED,
        OpType.OP_TYPE_MEMBER_KICKED,
        OpType.OP_TYPE_SET_ADMIN,
        OpType.OP_TYPE_DEL_ADMIN,
        OpType.OP_TYPE_TRANSFER_OWNER
    ]
)
class ChatMemberChangeActionProcessor :
    BatchQueue<ChatEvent, EventActionMsg>() {
    /**
     * Any failure while decoding, not only a protobuf parse error, gives null for the event.
     */
    override fun load(event: ChatEvent): EventActionMsg? {
        return try {
            val opData = event.opData
            EventActionMsg.parseFrom(opData.value)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Chat 123 at seq 45 gives the key "123_45".
     */
    override fun keyOf(event: ChatEvent, action: EventActionMsg): String {
        return action.chatId.toString() + "_" + action.seq
    }

    /**
     * Returns 1 for every pair, whatever the pairs hold.
     */
    override fun comparator(): (Pair<ChatEvent, EventActionMsg>, Pair<ChatEvent, EventActionMsg>) -> Long =
        { _, _ -> 1L }

    /**
     * targets is an output list that the task fills with every action's biz targets, operator and
     * sender, duplicates included.
     */
    class ActionApplyTask(
        val chatRepository: ChatRepository,
        val leaveResults: List<ChatEventMapper.LeaveGroupResult>,
        val lastActionList: List<Pair<ChatEvent, EventActionMsg>>,
        val targets: ArrayList<String>
    ) : Runnable {
        override fun run() {
            // Chat removals for left groups run first, in the same transaction as the member
            // updates.
            chatRepository.runInTransaction {
                for (r in leaveResults) {
                    if (r.isLeave) {
                        chatRepository.removeChat(r.chatId.toString())
                    }
                }
                for (pair in lastActionList) {
                    val opType = pair.first.opType
                    val action = pair.second
                    targets.addAll(action.content.bizTargetsList)
                    targets.add(action.content.bizOperator)
                    targets.add(action.bizSender)
                    // This local list shadows the targets parameter; from here on, targets means
                    // only this action's biz targets.
                    val targets = action.content.bizTargetsList
                    val members = targets.map {
                        ChatMemberEntity().apply {
                            userId = it
                            chatId = action.chatId.toString()
                            // With no positive seq, the member seq falls back to ctime times
                            // 1000000, so ctime 5 gives 5000000.
                            seq = if (action.seq > 0) {
                                action.seq
                            } else {
                                action.ctime * 1000000L
                            }
                            type = 1
                        }
                    }
                    when {
                        ChatEventMapper.isMemberRemoved(opType) -> {
                            chatRepository.removeMembers(members)
                        }
                        ChatEventMapper.isJoinAction(opType) -> {
                            chatRepository.addMembers(members)
                        }
                        OpType.OP_TYPE_TRANSFER_OWNER == opType -> {
                            // Ownership goes to the first target only, and an empty list changes
                            // nothing.
                            if (targets.isNotEmpty()) {
                                chatRepository.transferOwner(action.chatId.toString(), targets.first())
                            }
                        }
                        OpType.OP_TYPE_SET_ADMIN == opType -> {
                            if (targets.isNotEmpty()) {
                                // Setting and deleting admins use the same setAdmins call, told
                                // apart by the true or false flag.
                                chatRepository.setAdmins(action.chatId.toString(), targets, true)
                            }
                        }
                        OpType.OP_TYPE_DEL_ADMIN == opType -> {
                            if (targets.isNotEmpty()) {
                                chatRepository.setAdmins(action.chatId.toString(), targets, false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Leave results are worked out from the whole batch against the current user's mid before
     * scheduling; all database writes happen later in the submitted task.
     */
    override fun onBatch(lastActionList: List<Pair<ChatEvent, EventActionMsg>>) {
        val chatRepository = KIMDependencies.getChatRepository()
        val mid = UserSession.getMid()
        val targets = arrayListOf<String>()

        val leaveResults = ChatEventMapper.getLeaveGroupResults(lastActionList.map {
            ChatEventMapper.ChatEventAndAction(it.first, it.second)
        }, mid.toLong())

        DbModificationScheduler.instance.submit(
            "ChatMemberChangeActionProcessor",
            ActionApplyTask(chatRepository, leaveResults, lastActionList, targets)
        )
    }
}
