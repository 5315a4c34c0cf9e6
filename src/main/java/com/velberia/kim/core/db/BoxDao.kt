package com.velberia.kim.core.db

import android.content.ContentValues
import com.velberia.kim.core.db.entity.BoxEntity

/** The read seq of each chat box (box_reads table), as read orders from the long connection set it. */
class BoxDao(private val helper: CoreDatabase) {

    /** The box with its read seq, or null while no read of it is known. */
    fun getBox(boxType: Int): BoxEntity? {
        helper.readableDatabase.rawQuery("SELECT last_read_seq FROM box_reads WHERE box_type = ?", arrayOf(boxType.toString())).use { c ->
            return if (c.moveToFirst()) BoxEntity(boxType = boxType, lastReadSeq = c.getLong(0)) else null
        }
    }

    fun updateReadSeq(boxType: Int, seq: Long): Int = helper.writableDatabase.update("box_reads",
        ContentValues().apply { put("last_read_seq", seq) }, "box_type = ?", arrayOf(boxType.toString()))

    fun insertReadSeq(boxType: Int, seq: Long) {
        helper.writableDatabase.insert("box_reads", null, ContentValues().apply {
            put("box_type", boxType)
            put("last_read_seq", seq)
        })
    }
}
