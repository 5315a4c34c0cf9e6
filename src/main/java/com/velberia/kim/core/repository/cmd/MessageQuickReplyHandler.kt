/*
 * Applies quick-reply commands carried by websocket order messages to stored messages. For each
 * operation it loads the message by chat and msgId, parses its ext JSON as a reply list (or starts
 * an empty one), then adds or cancels one user's reply per item. The updated list is written back
 * through the quick-reply DAO, and the column is set to null once no replies remain.
 */
package com.velberia.kim.core.repository.cmd

import com.velberia.kim.core.storage.entity.MessageEntity
import com.velberia.kim.core.chat.dto.MsgReplyList
import com.velberia.kim.core.filter.MessageFilter
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel
import com.velberia.kim.core.sync.cmd.message.CmdReplyBatch
import util.GsonUtils2 as JsonUtil
import util.GsonUtils2

class MessageQuickReplyHandler(private val database: CoreDatabase) : MessageFilter {

    companion object QuickReplyCompanion {
    }

    /**
     * Processes any quick-reply payload, then returns false in every case.
     */
    override fun accept(webSocketMsgModel: WebSocketOrderMsgModel): Boolean {
        webSocketMsgModel.quickReplyCmdMsg?.run {
            handleReplyPayload(this)
        }
        return false
    }

    private fun handleReplyPayload(payload: CmdReplyBatch) {
        if (payload.operations.isEmpty()) {
            return
        }
        payload.operations.forEach {
            // Operations whose message is not in the database are skipped without error.
            val msgEntity = database.quickReplyDao().findMessage(payload.chatId, it.msgId)
            if (null != msgEntity) {
                // One parsed list is shared by all items of the operation, so their changes
                // accumulate, and each saving item writes the full list.
                var msgReply = JsonUtil.fromJson(msgEntity.ext, MsgReplyList::class.java)
                if (null == msgReply) {
                    msgReply = MsgReplyList()
                }
                it.items.forEach { item ->
                    // state 0 cancels a quick reply, state 1 adds one
                    when (item.state) {
                        0 -> {
                            cancelReply(msgEntity, msgReply!!, it.replyId, item)
                        }

                        1 -> {
                            addReply(msgEntity, msgReply!!, it.replyId, item)
                        }
                    }
                }
            }
        }
    }

    private fun cancelReply(
        msgEntity: MessageEntity,
        msgReply: MsgReplyList,
        replyId: Long,
        replyItem: CmdReplyBatch.ReplyItem,
    ) {
        // Nothing to cancel, and nothing is saved.
        if (msgReply.replies.isEmpty()) {
            return
        }
        val findReply = msgReply.replies.find { it.replyId == replyId }
        if (null != findReply && findReply.users.isNotEmpty()) {
            // Only entries no newer than the command are removed: a user added at ctime 200
            // survives a cancel at 150 but is removed by one at 250.
            val removeResult = findReply.users.removeAll {
                it.userId == replyItem.userId && it.ctime <= replyItem.ctime
            }
            if (removeResult) {
                // The total falls by one even if removeAll dropped several entries for that user.
                findReply.total -= 1
            }
            // A reply with no users left is removed from the list entirely.
            if (findReply.users.isEmpty()) {
                msgReply.replies.remove(findReply)
            }
            // Saves even when no entry was removed.
            saveQuickReply(msgEntity, msgReply)
        }
    }

    private fun addReply(
        msgEntity: MessageEntity,
        msgReply: MsgReplyList,
        replyId: Long,
        replyItem: CmdReplyBatch.ReplyItem,
    ) {
        val findReply = msgReply.replies.find { it.replyId == replyId }
        if (null != findReply) {
            val findUser = findReply.users.find { it.userId == replyItem.userId }
            if (null != findUser) {
                // A duplicate or older add is dropped without saving; a newer one only refreshes
                // the timestamp and leaves total unchanged.
                if (replyItem.ctime > findUser.ctime) {
                    findUser.ctime = replyItem.ctime
                    saveQuickReply(msgEntity, msgReply)
                }
                return
            } else {
                findReply.users.add(MsgReplyList.MsgReplyUser(replyItem.userId, replyItem.ctime))
                findReply.total += 1
            }
        } else {
            // A new reply takes its first user's ctime and starts with a total of 1.
            val newMsgReply = MsgReplyList.MsgReply(
                replyId,
                replyItem.ctime,
                ArrayList(),
                1
            )
            newMsgReply.users.add(MsgReplyList.MsgReplyUser(replyItem.userId, replyItem.ctime))
            msgReply.replies.add(newMsgReply)
        }
        saveQuickReply(msgEntity, msgReply)
    }

    private fun saveQuickReply(msgEntity: MessageEntity, msgReply: MsgReplyList) {
        // An empty list is stored as null instead of serialized JSON.
        val jsonBody = if (msgReply.replies.isEmpty()) {
            null
        } else {
            GsonUtils2.toJson(msgReply)
        }
        database.quickReplyDao().updateQuickReply(
            msgEntity.chatId,
            msgEntity.msgId,
            jsonBody
        )
    }
}
