package com.velberia.kim.core.filter

import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel
import com.norvavio.woa.lib.wlog.WLog

class LocalMsgDeleteHandler(private val database: CoreDatabase) : MessageFilter {

    /**
     * Clears a chat locally: marks it deleted, removes its messages, zeroes unread and drops its
     * reminder, then returns the last message id.
     */
    fun deleteRemindMsg(chatId: String): Long {
        database.chatDao().setDeleted(chatId, true)
        database.msgDao().deleteByChatId(chatId)
        database.chatDao().setUnread(chatId, 0)
        database.remindDao().deleteRemind(chatId)
        WLog.infoFiltered("ChatCommandMessageHandler readLocalMsg 删除强提醒")
        // Read after deleteByChatId, so it reflects what remains for the chat once its messages
        // are gone.
        val lastMsgId = database.msgDao().getLastMsgId(chatId)
        database.chatDao().updateLastMsgId(chatId, lastMsgId)
        return lastMsgId
    }

    override fun accept(webSocketMsgModel: WebSocketOrderMsgModel): Boolean {
        if (webSocketMsgModel.isRead) {
            deleteRemindMsg(webSocketMsgModel.targetId.toString())
        }
        // Always false, whether or not the delete ran.
        return false
    }
}
