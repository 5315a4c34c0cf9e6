/*
 * Stores chat members keyed by chat id and user id, maps rows to ChatMemberEntity for lookups, and
 * deletes one member or all members of a chat.
 */
package com.velberia.kim.core.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velberia.kim.core.chat.dto.ChatMemberList
import com.velberia.kim.core.db.entity.ChatMemberEntity

/** Rows of the chat_members table. */
class ChatMemberDao(private val helper: CoreDatabase) {

    /**
     * CONFLICT_REPLACE works over the (chat_id, user_id) primary key. A member written again
     * replaces the whole old row, so a null custom_data overwrites any stored value.
     */
    fun upsert(chatId: String, member: ChatMemberList.ChatMember) {
        val values = ContentValues().apply {
            put("chat_id", chatId)
            put("user_id", member.bizUid)
            put("role", member.role)
            put("ctime", member.ctime)
            put("state", member.state)
            put("custom_data", member.customData)
        }
        helper.writableDatabase.insertWithOnConflict("chat_members", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The constructor arguments are positional and follow the table's column order.
     */
    private fun read(c: Cursor) = ChatMemberEntity(
        c.getString(c.getColumnIndexOrThrow("chat_id")),
        c.getString(c.getColumnIndexOrThrow("user_id")),
        c.getLong(c.getColumnIndexOrThrow("role")),
        c.getLong(c.getColumnIndexOrThrow("ctime")),
        c.getInt(c.getColumnIndexOrThrow("state")),
        c.getString(c.getColumnIndexOrThrow("custom_data")),
    )

    /**
     * Returns null when the user has no row in this chat.
     */
    fun getChatMember(chatId: String, userId: String): ChatMemberEntity? {
        helper.readableDatabase.rawQuery(
            "SELECT * FROM chat_members WHERE chat_id = ? AND user_id = ?", arrayOf(chatId, userId)
        ).use { c -> return if (c.moveToFirst()) read(c) else null }
    }

    fun delete(chatId: String, userId: String): Int =
        helper.writableDatabase.delete("chat_members", "chat_id = ? AND user_id = ?", arrayOf(chatId, userId))

    /**
     * Returns the number of rows removed. Only chat_members is touched.
     */
    fun deleteByChatId(chatId: String): Int = helper.writableDatabase.delete("chat_members", "chat_id = ?", arrayOf(chatId))
}
