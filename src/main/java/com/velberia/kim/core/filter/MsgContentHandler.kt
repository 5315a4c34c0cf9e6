/*
 * Handles messages that carry a read status by writing that status as JSON into the content of the
 * matching stored message.
 */
package com.velberia.kim.core.filter

import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel
import com.velberia.kim.core.sync.cmd.message.MsgStatusBatch
import util.GsonUtils2 as JsonUtil

class MsgContentHandler(private val database: CoreDatabase) : MessageFilter {

    /**
     * The message content is replaced entirely by the JSON of readStatus. If no message matches
     * chatId and msgId, nothing is written.
     */
    fun updateMsgContent(statusBatch: MsgStatusBatch) {
        val content = JsonUtil.toJson(statusBatch.readStatus)
        val message = database.msgDao().getMessage(statusBatch.chatId, statusBatch.msgId)
        if (null != message) {
            message.content = content
            database.msgDao().updateMessage(message)
        }
    }

    override fun accept(webSocketMsgModel: WebSocketOrderMsgModel): Boolean {
        // Returns true whenever readStatus is present, even when no stored message was found; only
        // messages without a read status return false.
        webSocketMsgModel.readStatus?.let {
            updateMsgContent(it)
            return true
        }
        return false
    }
}
