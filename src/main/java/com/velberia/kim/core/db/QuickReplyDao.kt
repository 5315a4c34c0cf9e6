package com.velberia.kim.core.db

import android.content.ContentValues
import com.velberia.kim.core.storage.entity.MessageEntity

/** A message's quick replies, kept as JSON in its ext column. */
class QuickReplyDao(private val helper: CoreDatabase) {

    fun findMessage(chatId: String, msgId: String): MessageEntity? = helper.msgDao().getMessage(chatId, msgId)

    /** Sets the message's replies (null: none). */
    fun updateQuickReply(chatId: String, msgId: String, json: String?): Int = helper.writableDatabase.update("messages",
        ContentValues().apply { put("ext", json) }, "chat_id = ? AND msg_id = ?", arrayOf(chatId, msgId))
}
