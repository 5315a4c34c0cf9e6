package com.norvavio.woa.lib.jobmanager

/** Where the JobManager keeps its jobs: their parameters, factory keys, attempts and data. */
interface JobStorage {
    class JobSpec(
        val parameters: Job.Parameters,
        val factoryKey: String,
        var runAttempt: Int,
        var nextRunTime: Long,
        var data: String,
    )

    fun init()

    fun insert(spec: JobSpec)

    fun update(spec: JobSpec)

    fun delete(id: String)

    fun getAll(): List<JobSpec>
}
