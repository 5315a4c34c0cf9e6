/*
 * Keeps one row per upload, keyed by local id, holding the store key, upload id, byte totals and
 * part count. The part list and store info are stored as Gson JSON text. insert saves or
 * overwrites a row, updateParts rewrites the part list and recomputes the uploaded bytes from it,
 * query rebuilds the record, and delete drops it.
 */
package com.velberia.kim.core.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velberia.kim.core.persistence.entity.PartsUploadRecord
import com.velberia.kim.core.persistence.entity.UploadPart
import com.velberia.kim.core.upload.model.StorageInfo

/** Rows of the parts_upload table: multipart uploads under way, so an interrupted one resumes. */
class PartsUploadDao(private val helper: CoreDatabase) {
    private val gson = Gson()
    /**
     * A TypeToken keeps the List<UploadPart> element type, which erasure would lose with a plain
     * class literal, so fromJson builds UploadPart items.
     */
    private val partsType = object : TypeToken<List<UploadPart>>() {}.type

    fun query(localId: String): PartsUploadRecord? {
        helper.readableDatabase.rawQuery("SELECT * FROM parts_upload WHERE local_id = ?", arrayOf(localId)).use { c ->
            if (!c.moveToFirst()) {
                return null
            }
            // A NULL parts column gives null, not an empty list; store_info is handled the same
            // way below.
            val parts: List<UploadPart>? = c.getString(c.getColumnIndexOrThrow("parts"))?.let { gson.fromJson(it, partsType) }
            // The row is rebuilt in constructor order; no stored row returns null above.
            return PartsUploadRecord(
                localId,
                c.getString(c.getColumnIndexOrThrow("store_key")),
                c.getString(c.getColumnIndexOrThrow("upload_id")),
                parts,
                c.getLong(c.getColumnIndexOrThrow("uploaded_size")),
                c.getLong(c.getColumnIndexOrThrow("size")),
                c.getInt(c.getColumnIndexOrThrow("part_count")),
                c.getString(c.getColumnIndexOrThrow("store_info"))?.let { gson.fromJson(it, StorageInfo::class.java) },
            )
        }
    }

    fun insert(record: PartsUploadRecord) {
        val values = ContentValues().apply {
            put("local_id", record.localId)
            put("store_key", record.key)
            put("upload_id", record.uploadId)
            put("parts", record.parts?.let { gson.toJson(it) })
            put("uploaded_size", record.uploadedSize)
            put("size", record.size)
            put("part_count", record.partCount)
            put("store_info", record.storeInfo?.let { gson.toJson(it) })
        }
        // With CONFLICT_REPLACE, a conflicting row is deleted and the new one inserted, so saving
        // an upload again overwrites its earlier row.
        helper.writableDatabase.insertWithOnConflict("parts_upload", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateParts(localId: String, parts: List<UploadPart>) {
        helper.writableDatabase.update("parts_upload", ContentValues().apply {
            put("parts", gson.toJson(parts))
            // uploaded_size is the sum of the passed parts' sizes, so parts of 5 MB and 3 MB store
            // 8 MB. The caller therefore passes the full list of finished parts, not only the
            // newest one.
            put("uploaded_size", parts.sumOf { it.size })
        }, "local_id = ?", arrayOf(localId))
    }

    fun delete(localId: String) {
        // Removes the upload's row; its planned parts in part_records are not touched here.
        helper.writableDatabase.delete("parts_upload", "local_id = ?", arrayOf(localId))
    }
}
