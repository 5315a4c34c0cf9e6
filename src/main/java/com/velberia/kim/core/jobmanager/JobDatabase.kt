/*
 * Converts JobSpec values to rows of the jobs table and back. insert saves or overwrites by
 * conflict, delete removes by id, and getAll reads every row in creation order. Constraints are
 * stored as one comma-joined text value and split back into separate names on read.
 */
package com.velberia.kim.core.jobmanager

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.velberia.kim.core.db.CoreDatabase
import com.norvavio.woa.lib.jobmanager.Job
import com.norvavio.woa.lib.jobmanager.JobStorage

/** The jobs table of the core database. */
class JobDatabase(private val database: CoreDatabase) {

    fun insert(spec: JobStorage.JobSpec) {
        val p = spec.parameters
        val values = ContentValues().apply {
            put("id", p.id)
            put("factory_key", spec.factoryKey)
            put("queue", p.queue)
            put("run_attempt", spec.runAttempt)
            put("max_attempts", p.maxAttempts)
            put("lifespan", p.lifespan)
            put("create_time", p.createTime)
            put("next_run_time", spec.nextRunTime)
            // Joins the constraint names, so ["A","B"] is stored as "A,B" and an empty set is
            // stored as "".
            put("constraints", p.constraints.joinToString(","))
            put("data", spec.data)
        }
        // CONFLICT_REPLACE makes a second insert for the same job overwrite its earlier row.
        database.writableDatabase.insertWithOnConflict("jobs", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun delete(id: String) {
        database.writableDatabase.delete("jobs", "id = ?", arrayOf(id))
    }

    /**
     * Read while another user's sign-in may close the database (CoreDatabase.reset): the reference,
     * taken under the helper's lock that close() takes too, keeps the file open until the read ends.
     */
    fun getAll(): List<JobStorage.JobSpec> {
        val db = synchronized(database) { database.readableDatabase.also { it.acquireReference() } }
        try {
            return read(db)
        } finally {
            // Released in finally, so the reference is balanced even when the read throws.
            db.releaseReference()
        }
    }

    private fun read(db: SQLiteDatabase): List<JobStorage.JobSpec> {
        db.rawQuery("SELECT * FROM jobs ORDER BY create_time", null).use { c ->
            val list = ArrayList<JobStorage.JobSpec>()
            while (c.moveToNext()) {
                // A NULL column becomes "". Splitting it yields [""], which the filter below
                // drops, so no constraint is added.
                val constraints = c.getString(c.getColumnIndexOrThrow("constraints")).orEmpty()
                val builder = Job.Parameters.Builder(c.getString(c.getColumnIndexOrThrow("id")))
                    .setQueue(c.getString(c.getColumnIndexOrThrow("queue")))
                    .setMaxAttempts(c.getInt(c.getColumnIndexOrThrow("max_attempts")))
                    .setLifespan(c.getLong(c.getColumnIndexOrThrow("lifespan")))
                    .setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")))
                constraints.split(",").filter { it.isNotEmpty() }.forEach { builder.addConstraint(it) }
                // runAttempt, nextRunTime and data belong to the spec rather than the parameters;
                // NULL data is read as "".
                list.add(JobStorage.JobSpec(builder.build(), c.getString(c.getColumnIndexOrThrow("factory_key")),
                    c.getInt(c.getColumnIndexOrThrow("run_attempt")), c.getLong(c.getColumnIndexOrThrow("next_run_time")),
                    c.getString(c.getColumnIndexOrThrow("data")).orEmpty()))
            }
            return list
        }
    }
}
