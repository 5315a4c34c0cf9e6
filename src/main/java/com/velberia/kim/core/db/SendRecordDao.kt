package com.velberia.kim.core.db

/** The stored send jobs of a message: its jobs run in the queue named by its local id. */
class SendRecordDao(private val helper: CoreDatabase) {

    /** Drops the message's stored send jobs, so none is run again once it is sent or given up. */
    fun deleteByLocalId(localId: String): Int = helper.writableDatabase.delete("jobs", "queue = ?", arrayOf(localId))
}
