/*
 * Reads and writes rows of the chats table through CoreDatabase and maps each row to a ChatModel.
 * Server snapshots arrive through upsert, which writes a chat only when its last message is not
 * older than the stored one. Single new messages arrive through updateLastMsgId, which moves the
 * last message forward and adds to the unread count. The setters each change one or two columns by
 * chat id and return how many rows they changed. Deleted chats stay as rows with deleted = 1, and
 * getChats, findP2PChat and getUnreadTotal skip them.
 */
package com.velberia.kim.core.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velberia.kim.core.sync.ChatModel

/** Rows of the chats table. */
class ChatDao(private val helper: CoreDatabase) {

    /**
     * Maps the cursor's current row. A null name or last_msg_id becomes an empty string, and
     * stickied is stored as 0 or 1. read_seq is not mapped here; use getReadSeq to read it.
     */
    private fun read(c: Cursor) = ChatModel(
        chatId = c.getString(c.getColumnIndexOrThrow("chat_id")),
        chatType = c.getInt(c.getColumnIndexOrThrow("chat_type")),
        name = c.getString(c.getColumnIndexOrThrow("name")) ?: "",
        unreadCount = c.getInt(c.getColumnIndexOrThrow("unread")),
        lastMsgSeq = c.getLong(c.getColumnIndexOrThrow("last_msg_seq")),
        lastMsgTime = c.getLong(c.getColumnIndexOrThrow("last_msg_time")),
        lastMsgId = c.getString(c.getColumnIndexOrThrow("last_msg_id")) ?: "",
        draft = c.getString(c.getColumnIndexOrThrow("draft")),
        boxType = c.getInt(c.getColumnIndexOrThrow("box_type")),
        stickied = c.getInt(c.getColumnIndexOrThrow("stickied")) != 0,
        targetBizUid = c.getString(c.getColumnIndexOrThrow("target_biz_uid")),
        customData = c.getString(c.getColumnIndexOrThrow("custom_data")),
    )

    /**
     * Binds the arguments as strings, collects every row in order and closes the cursor through
     * use, even when read throws.
     */
    private fun query(sql: String, vararg args: String): List<ChatModel> {
        helper.readableDatabase.rawQuery(sql, args).use { c ->
            val list = ArrayList<ChatModel>()
            while (c.moveToNext()) {
                list.add(read(c))
            }
            return list
        }
    }

    /** Writes what the server says of a chat; the local draft is kept. */
    fun upsert(chat: ChatModel, readSeq: Long, deleted: Boolean) {
        // The values hold no draft column, so an update keeps the user's local draft and a newly
        // inserted row has a null draft.
        val values = ContentValues().apply {
            put("chat_type", chat.chatType)
            put("name", chat.name)
            put("unread", chat.unreadCount)
            put("last_msg_seq", chat.lastMsgSeq)
            put("last_msg_time", chat.lastMsgTime)
            put("last_msg_id", chat.lastMsgId)
            put("read_seq", readSeq)
            put("box_type", chat.boxType)
            put("stickied", if (chat.stickied) 1 else 0)
            put("deleted", if (deleted) 1 else 0)
            put("target_biz_uid", chat.targetBizUid)
            put("custom_data", chat.customData)
        }
        val db = helper.writableDatabase
        // a snapshot older than the stored chat's last message (an answer that came late) changes nothing
        if (db.update("chats", values, "chat_id = ? AND last_msg_seq <= ?", arrayOf(chat.chatId, chat.lastMsgSeq.toString())) == 0) {
            // This runs when no row was updated, either because the chat is new or because the
            // stored chat's last message is newer. CONFLICT_IGNORE inserts a new chat and leaves a
            // newer row alone. For example, with a stored seq of 10 and a snapshot seq of 8, the
            // update matches nothing and the insert hits the chat_id key and is ignored.
            values.put("chat_id", chat.chatId)
            db.insertWithOnConflict("chats", null, values, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    /**
     * Returns null when no row exists. A deleted chat is still returned here.
     */
    fun getChat(chatId: String): ChatModel? = query("SELECT * FROM chats WHERE chat_id = ?", chatId).firstOrNull()

    /** Chats not deleted, stickied first and then by their last message, newest first. */
    fun getChats(): List<ChatModel> =
        query("SELECT * FROM chats WHERE deleted = 0 ORDER BY stickied DESC, last_msg_time DESC")

    /**
     * Matches only rows that are not deleted, with chat_type 1 and this target_biz_uid. Returns
     * the first match, or null.
     */
    fun findP2PChat(targetBizUid: String): ChatModel? =
        query("SELECT * FROM chats WHERE chat_type = 1 AND target_biz_uid = ? AND deleted = 0", targetBizUid).firstOrNull()

    /**
     * Returns 0 when the chat has no row, which is the same as the column default for a chat never
     * marked read.
     */
    fun getReadSeq(chatId: String): Long {
        helper.readableDatabase.rawQuery("SELECT read_seq FROM chats WHERE chat_id = ?", arrayOf(chatId)).use { c ->
            return if (c.moveToFirst()) c.getLong(0) else 0L
        }
    }

    /**
     * Shared by the setters below. It returns the number of rows changed, which is 0 when the chat
     * id has no row.
     */
    private fun update(chatId: String, values: ContentValues): Int =
        helper.writableDatabase.update("chats", values, "chat_id = ?", arrayOf(chatId))

    fun setDeleted(chatId: String, deleted: Boolean): Int = update(chatId, ContentValues().apply { put("deleted", if (deleted) 1 else 0) })

    fun setUnread(chatId: String, unread: Int): Int = update(chatId, ContentValues().apply { put("unread", unread) })

    /**
     * Clears the unread count and stores the read position in one update, so the two values stay
     * consistent.
     */
    fun setRead(chatId: String, readSeq: Long): Int = update(chatId, ContentValues().apply {
        put("unread", 0)
        put("read_seq", readSeq)
    })

    /**
     * A null draft stores NULL, and read returns it as null.
     */
    fun setDraft(chatId: String, draft: String?): Int = update(chatId, ContentValues().apply { put("draft", draft) })

    fun setName(chatId: String, name: String): Int = update(chatId, ContentValues().apply { put("name", name) })

    fun setCustomData(chatId: String, data: String?): Int = update(chatId, ContentValues().apply { put("custom_data", data) })

    fun setStickied(chatId: String, stickied: Boolean): Int = update(chatId, ContentValues().apply { put("stickied", if (stickied) 1 else 0) })

    /** A newer message of the chat: moves the chat's last message on and, when it came from another user, counts it unread. */
    fun updateLastMsgId(chatId: String, msgId: String, seq: Long, time: Long, unread: Boolean): Int {
        // The condition last_msg_seq < seq means an older or repeated message changes nothing and
        // is not counted twice. A newer message also resets deleted to 0, so it brings a deleted
        // chat back. A chat without a row is not created here.
        helper.writableDatabase.execSQL(
            "UPDATE chats SET last_msg_id = ?, last_msg_seq = ?, last_msg_time = ?, deleted = 0, " +
                "unread = unread + ? WHERE chat_id = ? AND last_msg_seq < ?",
            arrayOf<Any>(msgId, seq, time, if (unread) 1 else 0, chatId, seq)
        )
        // execSQL gives no row count, so this returns 1 whether or not a row matched.
        return 1
    }

    fun getUnreadTotal(): Int {
        // COALESCE turns the NULL that SUM returns over zero rows into 0, and deleted chats are
        // not counted.
        helper.readableDatabase.rawQuery("SELECT COALESCE(SUM(unread), 0) FROM chats WHERE deleted = 0", null).use { c ->
            return if (c.moveToFirst()) c.getInt(0) else 0
        }
    }
}
