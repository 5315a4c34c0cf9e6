/*
 * Holds job specs in a map keyed by id, which init fills from JobDatabase. insert and delete
 * change the map at once and queue the table write on the executor, so getAll reflects a change
 * before it reaches disk.
 */
package com.velberia.kim.core.jobmanager

import com.norvavio.woa.lib.jobmanager.JobStorage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/** Jobs held in memory; every change is also written to the job table on the given executor. */
class FastJobStorage(private val database: JobDatabase, private val executor: ExecutorService) : JobStorage {
    private val specs = ConcurrentHashMap<String, JobStorage.JobSpec>()

    override fun init() {
        database.getAll().forEach { specs[it.parameters.id] = it }
    }

    override fun insert(spec: JobStorage.JobSpec) {
        specs[spec.parameters.id] = spec
        executor.execute { database.insert(spec) }
    }

    override fun update(spec: JobStorage.JobSpec) {
        // An insert replaces by id, so an update is the same operation.
        insert(spec)
    }

    override fun delete(id: String) {
        specs.remove(id)
        executor.execute { database.delete(id) }
    }

    /**
     * Builds a new list on each call, sorted by creation time.
     */
    override fun getAll(): List<JobStorage.JobSpec> = specs.values.sortedBy { it.parameters.createTime }
}
