/*
 * Base class for message-sending jobs: runJob logs, delegates the actual send to the subclass's
 * onSend, and logs again, letting JobError or JobCanceled propagate to the job runner.
 */
package com.velberia.kim.core.send.job

import com.velberia.kim.core.jobs.error.JobError
import com.velberia.kim.core.send.BaseJob
import com.norvavio.woa.lib.jobmanager.Data
import com.norvavio.woa.lib.jobmanager.Job
import com.norvavio.woa.lib.jobmanager.JobCanceled

/**
 * 消息发送任务
 */
abstract class SendJob : BaseJob {

    companion object {
        @JvmField
        val TAG: String = SendJob::class.java.simpleName
    }

    constructor(parameters: Job.Parameters): super(parameters)
    constructor(parameters: Job.Parameters, data: Data): super(parameters, data)


    /**
     * 子类通过该接口，实现具体的消息发送逻辑
     */
    @Throws(JobError::class, JobCanceled::class)
    abstract fun onSend()

    @Throws(JobError::class, JobCanceled::class)
    override fun runJob() {
        log(TAG, "Starting message send attempt")
        // If onSend throws, the completion log is skipped and the exception leaves runJob
        // unchanged.
        onSend()
        log(TAG, "Message send completed")
    }


}
