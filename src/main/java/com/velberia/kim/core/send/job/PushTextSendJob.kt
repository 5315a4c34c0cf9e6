/*
 * Rebuilds across restarts from saved Data: serialize stores the local message id under
 * KEY_MESSAGE_ID, and Factory, found by KEY, reads it back through the private constructor. onSend
 * loads the stored message, returns if it already went out, checks for a cancel, then posts it.
 * onFailure records the failed or canceled status and tells the callback which it was.
 */
package com.velberia.kim.core.send.job

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.jobs.error.JobError
import com.norvavio.woa.lib.jobmanager.CommonResult
import com.norvavio.woa.lib.jobmanager.Data
import com.norvavio.woa.lib.jobmanager.Job
import com.norvavio.woa.lib.jobmanager.JobCanceled

/**
 * Sends one stored message (found by its local id) to the server. It waits for the long
 * connection, and a network failure is tried again, up to five attempts within a day.
 */
class PushTextSendJob : RetrySendJob {

    private val localMsgId: String

    constructor(localMsgId: String) : super(constructParameters()) {
        this.localMsgId = localMsgId
    }

    private constructor(parameters: Job.Parameters, data: Data) : super(parameters, data) {
        // The key must match the one serialize writes, or the restored job loses its message id.
        localMsgId = data.getString(KEY_MESSAGE_ID)
    }

    override fun serialize(serializeDataBuild: Data.Builder) {
        serializeDataBuild.putString(KEY_MESSAGE_ID, localMsgId)
    }

    override fun getFactoryKey(): String = KEY

    /**
     * Holds only while the message exists, is still sending and has seq 0; any nonzero seq counts
     * as already sent.
     */
    override fun checkIfMetRetryConstraint(localId: String): Boolean {
        val msg = CoreDatabase.getInstance(KIMDependencies.getContext()).messageDao().queryByLocalId(localId)
        return msg != null && msg.isSending() && msg.seq == 0L
    }

    @Throws(JobError::class, JobCanceled::class)
    override fun onSend() {
        val msg = CoreDatabase.getInstance(KIMDependencies.getContext()).messageDao().queryByLocalId(localMsgId)
            ?: throw JobError.msgNotFound()
        if (skipIfAlreadySent(msg)) {
            return
        }
        // Checked after the skip and before posting, so a canceled job never posts.
        if (isCanceled()) {
            throw JobCanceled()
        }
        val sent = KIMDependencies.getMsgRepository().postMessage(msg)
        // Null on a job restored from storage, so only this run's caller hears the result.
        jobCallback?.onSuss(sent)
    }

    override fun onFailure(e: Throwable) {
        val canceled = e is JobCanceled
        val status = updateSendStatusTx(canceled, localMsgId)
        KIMDependencies.getMsgRepository().onSendFailed(localMsgId, status)
        if (canceled) {
            jobCallback?.onCancel()
        } else {
            // The exception message serves as both code and text, and is "Unknown" when absent.
            val code = e.message ?: "Unknown"
            jobCallback?.onError(CommonResult(code, code))
        }
    }

    class Factory : Job.Factory<PushTextSendJob> {
        override fun create(parameters: Job.Parameters, data: Data): PushTextSendJob = PushTextSendJob(parameters, data)
    }

    companion object {
        const val KEY = "PushTextSendJob"
        private const val KEY_MESSAGE_ID = "message_id"
    }
}
