/*
 * Maps MessageEntity objects to and from rows of the messages table. insert treats msg_key as the
 * identity: a second insert with the same key updates the first row, and in both cases the
 * entity's id is set to the row id. Lookups by local id or message id return the newest row when
 * several match. The time queries page through one chat's messages before a timestamp, after it,
 * or across a range.
 */
package com.velberia.kim.core.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velberia.kim.core.storage.entity.MessageEntity

/** Rows of the messages table. */
class MessageDao(private val helper: CoreDatabase) {

    /**
     * id is left out, so an insert gets a new row id and an update keeps the row's own id. sending
     * is stored as 0 or 1.
     */
    private fun values(e: MessageEntity) = ContentValues().apply {
        put("msg_key", e.msgKey)
        put("local_id", e.localId)
        put("msg_id", e.msgId)
        put("chat_id", e.chatId)
        put("seq", e.seq)
        put("sender", e.sender)
        put("ctime", e.ctime)
        put("msg_type", e.msgType)
        put("content", e.content)
        put("ext", e.ext)
        put("ref_msg_id", e.refMsgId)
        put("sending", if (e.sending) 1 else 0)
    }

    /**
     * A null local_id, msg_id or sender becomes an empty string, while content, ext and ref_msg_id
     * stay null.
     */
    private fun read(c: Cursor) = MessageEntity().apply {
        id = c.getLong(c.getColumnIndexOrThrow("id"))
        msgKey = c.getString(c.getColumnIndexOrThrow("msg_key"))
        localId = c.getString(c.getColumnIndexOrThrow("local_id")) ?: ""
        msgId = c.getString(c.getColumnIndexOrThrow("msg_id")) ?: ""
        chatId = c.getString(c.getColumnIndexOrThrow("chat_id"))
        seq = c.getLong(c.getColumnIndexOrThrow("seq"))
        sender = c.getString(c.getColumnIndexOrThrow("sender")) ?: ""
        ctime = c.getLong(c.getColumnIndexOrThrow("ctime"))
        msgType = c.getInt(c.getColumnIndexOrThrow("msg_type"))
        content = c.getString(c.getColumnIndexOrThrow("content"))
        ext = c.getString(c.getColumnIndexOrThrow("ext"))
        refMsgId = c.getString(c.getColumnIndexOrThrow("ref_msg_id"))
        sending = c.getInt(c.getColumnIndexOrThrow("sending")) != 0
    }

    private fun query(sql: String, vararg args: String): List<MessageEntity> {
        helper.readableDatabase.rawQuery(sql, args).use { c ->
            val list = ArrayList<MessageEntity>()
            while (c.moveToNext()) {
                list.add(read(c))
            }
            return list
        }
    }

    /** Inserts the row, or when a row with its msg_key exists, overwrites that row. Returns the row id. */
    fun insert(entity: MessageEntity): Long {
        val db = helper.writableDatabase
        // For example, if a row with key k and id 7 exists, inserting another entity with key k
        // sets that entity's id to 7 and rewrites row 7.
        val existing = queryByMsgKey(entity.msgKey)
        if (existing != null) {
            entity.id = existing.id
            update(entity)
            return existing.id
        }
        entity.id = db.insertWithOnConflict("messages", null, values(entity), SQLiteDatabase.CONFLICT_ABORT)
        return entity.id
    }

    /**
     * Matches on entity.id, so the entity must carry a real row id. If no row has that id, nothing
     * changes and this returns 0.
     */
    fun update(entity: MessageEntity): Int =
        helper.writableDatabase.update("messages", values(entity), "id = ?", arrayOf(entity.id.toString()))

    /**
     * Same as update.
     */
    fun updateMessage(entity: MessageEntity): Int = update(entity)

    fun queryById(id: Long): MessageEntity? = query("SELECT * FROM messages WHERE id = ?", id.toString()).firstOrNull()

    fun queryByMsgKey(msgKey: String): MessageEntity? =
        query("SELECT * FROM messages WHERE msg_key = ?", msgKey).firstOrNull()

    /**
     * When several rows share a local id, the row inserted last wins.
     */
    fun queryByLocalId(localId: String): MessageEntity? =
        query("SELECT * FROM messages WHERE local_id = ? ORDER BY id DESC LIMIT 1", localId).firstOrNull()

    fun queryByMsgId(msgId: String): MessageEntity? =
        query("SELECT * FROM messages WHERE msg_id = ? ORDER BY id DESC LIMIT 1", msgId).firstOrNull()

    /**
     * A null msgId is searched as the empty string. Unlike the single-argument overload, this one
     * is limited to one chat.
     */
    fun queryByMsgId(chatId: String, msgId: String?): MessageEntity? = getMessage(chatId, msgId.orEmpty())

    fun getMessage(chatId: String, msgId: String): MessageEntity? =
        query("SELECT * FROM messages WHERE chat_id = ? AND msg_id = ?", chatId, msgId).firstOrNull()

    /** Up to limit messages sent before time, newest first. */
    fun queryBefore(chatId: String, time: Long, limit: Int): List<MessageEntity> =
        query("SELECT * FROM messages WHERE chat_id = ? AND ctime < ? ORDER BY ctime DESC LIMIT ?",
            chatId, time.toString(), limit.toString())

    /** Up to limit messages sent after time, oldest first. */
    fun queryAfter(chatId: String, time: Long, limit: Int): List<MessageEntity> =
        query("SELECT * FROM messages WHERE chat_id = ? AND ctime > ? ORDER BY ctime ASC LIMIT ?",
            chatId, time.toString(), limit.toString())

    /** Messages sent from begin to end inclusive (end below 1: no upper bound), oldest first. */
    fun queryRange(chatId: String, begin: Long, end: Long): List<MessageEntity> =
        query("SELECT * FROM messages WHERE chat_id = ? AND ctime >= ? AND (CAST(? AS INTEGER) < 1 OR ctime <= ?) ORDER BY ctime ASC",
            chatId, begin.toString(), end.toString(), end.toString())

    /**
     * Takes the row with the highest seq among those with a seq above 0, so rows with seq 0 are
     * skipped. Returns null when the chat has no such row.
     */
    fun getLastMsgId(chatId: String): String? =
        query("SELECT * FROM messages WHERE chat_id = ? AND seq > 0 ORDER BY seq DESC LIMIT 1", chatId).firstOrNull()?.msgId

    fun deleteById(id: Long): Int = helper.writableDatabase.delete("messages", "id = ?", arrayOf(id.toString()))

    fun deleteByMsgId(chatId: String, msgId: String): Int =
        helper.writableDatabase.delete("messages", "chat_id = ? AND msg_id = ?", arrayOf(chatId, msgId))

    /**
     * Removes every message of the chat but leaves its chats row and members alone. Returns the
     * number of rows deleted.
     */
    fun deleteByChatId(chatId: String): Int = helper.writableDatabase.delete("messages", "chat_id = ?", arrayOf(chatId))
}
