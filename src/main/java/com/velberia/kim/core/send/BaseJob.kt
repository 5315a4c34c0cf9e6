package com.velberia.kim.core.send

import com.velberia.kim.core.jobs.error.JobError
import com.velberia.kim.core.storage.entity.MessageEntity
import com.norvavio.woa.lib.jobmanager.CommonResult
import com.norvavio.woa.lib.jobmanager.Data
import com.norvavio.woa.lib.jobmanager.Job
import com.norvavio.woa.lib.jobmanager.JobCanceled
import com.norvavio.woa.lib.wlog.WLog

/**
 * A message-sending job. runJob does the work: it returns normally on success, throws a JobError
 * (retried when isRetryable says so) or JobCanceled. The result goes to jobCallback, which is
 * set only on the job created in this process run.
 */
abstract class BaseJob : Job {

    interface JobCallback {
        fun onSuss(msg: MessageEntity)
        fun onError(result: CommonResult)
        fun onProgress(progress: Int)
        fun onCancel()
    }

    @JvmField
    var jobCallback: JobCallback? = null

    constructor(parameters: Parameters) : super(parameters)

    @Suppress("UNUSED_PARAMETER")
    constructor(parameters: Parameters, data: Data) : super(parameters)

    fun log(tag: String, msg: String) {
        WLog.infoFiltered(tag, "[${parameters.id}] $msg")
    }

    @Throws(JobError::class, JobCanceled::class)
    abstract fun runJob()

    abstract fun serialize(serializeDataBuild: Data.Builder)

    override fun serialize(): Data {
        val builder = Data.Builder()
        serialize(builder)
        return builder.build()
    }

    open fun isRetryable(e: Exception): Boolean = e is JobError && e.isNetworkOrTimeout()

    override fun run(): Result {
        return try {
            runJob()
            Result.success()
        } catch (e: JobCanceled) {
            Result.failure(e)
        } catch (e: Exception) {
            if (isRetryable(e)) Result.retry() else Result.failure(e)
        }
    }

    open fun onCancel() {}

    fun isCanceled(): Boolean = canceled

    /** True from the second attempt on. */
    fun isRetry(): Boolean = runAttempt > 1

    /** On a retry: whether the message still waits to be sent (it may have gone out before a restart). */
    open fun checkIfMetRetryConstraint(localId: String): Boolean = true
}
