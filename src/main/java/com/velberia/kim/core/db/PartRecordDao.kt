/*
 * Reads, writes, flags and removes the planned parts of an upload, all keyed by its local id.
 * insertParts stores the plan, markUploaded flags one part as it finishes, queryParts reads the
 * plan back, and deleteParts clears it.
 */
package com.velberia.kim.core.db

import android.content.ContentValues
import com.velberia.kim.core.persistence.entity.PartRecord

/** Rows of the part_records table: the planned parts of each multipart upload. */
class PartRecordDao(private val helper: CoreDatabase) {

    /**
     * Returns the parts in ascending part_number order, or an empty list when none is stored; each
     * record's localId comes from the argument, not from the row.
     */
    fun queryParts(localId: String): List<PartRecord> {
        helper.readableDatabase.rawQuery(
            "SELECT * FROM part_records WHERE local_id = ? ORDER BY part_number", arrayOf(localId)
        ).use { c ->
            val list = ArrayList<PartRecord>()
            while (c.moveToNext()) {
                list.add(PartRecord(
                    localId,
                    c.getInt(c.getColumnIndexOrThrow("part_number")),
                    c.getLong(c.getColumnIndexOrThrow("part_offset")),
                    c.getInt(c.getColumnIndexOrThrow("uploaded")),
                    c.getLong(c.getColumnIndexOrThrow("size")),
                ))
            }
            return list
        }
    }

    fun insertParts(parts: List<PartRecord>) {
        helper.runInTransaction(Runnable {
            for (p in parts) {
                // SQLiteDatabase.insert returns -1 on a constraint failure rather than throwing,
                // and the loop goes on with the next part.
                helper.writableDatabase.insert("part_records", null, ContentValues().apply {
                    put("local_id", p.localId)
                    put("part_number", p.partNumber)
                    put("part_offset", p.offset)
                    put("uploaded", p.uploaded)
                    put("size", p.size)
                })
            }
        })
    }

    /**
     * Sets uploaded to 1 for a single part; a part that is not stored updates zero rows and raises
     * no error.
     */
    fun markUploaded(localId: String, partNumber: Int) {
        helper.writableDatabase.update("part_records", ContentValues().apply { put("uploaded", 1) },
            "local_id = ? AND part_number = ?", arrayOf(localId, partNumber.toString()))
    }

    /**
     * Removes every part of the upload in one statement.
     */
    fun deleteParts(localId: String) {
        helper.writableDatabase.delete("part_records", "local_id = ?", arrayOf(localId))
    }
}
