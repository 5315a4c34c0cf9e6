/*
 * Keeps one send status row per message id, holding its chat, status, progress and timestamp.
 * insert saves or overwrites a row, queryByMsgId reads it back with a default when it is absent,
 * and the update and delete methods return the number of rows they changed.
 */
package com.velberia.kim.core.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.velberia.kim.core.storage.entity.SendStatusEntity

/** Rows of the send_status table. */
class SendStatusDao(private val helper: CoreDatabase) {

    fun insert(entity: SendStatusEntity) {
        val values = ContentValues().apply {
            put("msg_id", entity.msgId)
            put("chat_id", entity.chatId)
            put("status", entity.status)
            put("progress", entity.progress)
            put("timestamp", entity.timestamp)
        }
        // CONFLICT_REPLACE overwrites a conflicting row, so inserting again for a message replaces
        // its earlier status.
        helper.writableDatabase.insertWithOnConflict("send_status", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun queryByMsgId(msgId: String): SendStatusEntity {
        helper.readableDatabase.rawQuery("SELECT * FROM send_status WHERE msg_id = ?", arrayOf(msgId)).use { c ->
            if (!c.moveToFirst()) {
                // With no row, returns a placeholder rather than null: empty chat id, status 0,
                // progress -1 and timestamp 0.
                return SendStatusEntity(msgId, "", 0, -1, 0)
            }
            return SendStatusEntity(
                c.getString(c.getColumnIndexOrThrow("msg_id")),
                c.getString(c.getColumnIndexOrThrow("chat_id")) ?: "",
                c.getInt(c.getColumnIndexOrThrow("status")),
                c.getInt(c.getColumnIndexOrThrow("progress")),
                c.getLong(c.getColumnIndexOrThrow("timestamp")),
            )
        }
    }

    /**
     * Changes only progress and leaves status and timestamp as they are; it returns 0 when the
     * message has no row, because no row is created.
     */
    fun updateProgress(msgId: String, progress: Int): Int = helper.writableDatabase.update(
        "send_status", ContentValues().apply { put("progress", progress) }, "msg_id = ?", arrayOf(msgId))

    fun updateProgressAndStatus(msgId: String, progress: Int, status: Int): Int = helper.writableDatabase.update(
        "send_status", ContentValues().apply {
            put("progress", progress)
            put("status", status)
            // The timestamp is refreshed only here, when the status changes together with the
            // progress.
            put("timestamp", System.currentTimeMillis())
        }, "msg_id = ?", arrayOf(msgId))

    /**
     * Returns the number of rows deleted, 0 when none matched.
     */
    fun delete(msgId: String): Int = helper.writableDatabase.delete("send_status", "msg_id = ?", arrayOf(msgId))
}
