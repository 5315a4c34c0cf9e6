/*
 * Shared base for send jobs that carry default retry parameters and a common failure path for the
 * send-status row. updateSendStatusTx runs StatusUpdateCallable in a database transaction and
 * returns the changed row, or null when nothing was changed. skipIfAlreadySent lets a subclass
 * stop early on a retry.
 */
package com.velberia.kim.core.send.job

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.storage.entity.MessageEntity
import com.velberia.kim.core.storage.entity.SendStatusEntity
import com.norvavio.woa.lib.jobmanager.Data
import com.norvavio.woa.lib.jobmanager.Job
import com.norvavio.woa.lib.wlog.WLog
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * 可重试的消息发送任务。
 *
 * 默认在 WebSocket 连接后重试，发送失败时更新发送状态。
 */
abstract class RetrySendJob : SendJob {

    /**
     * 默认的任务Parameters
     */
    companion object {
        /**
         * 默认参数：WebSocket 连接后重试，有效期一天，最多尝试5次
         */
        @JvmStatic
        fun constructParameters(): Job.Parameters {
            // One-day lifespan, at most 5 attempts, and the constraint key
            // "RetryWhenWsConnectedConstraint".
            return Job.Parameters.Builder()
                .addConstraint("RetryWhenWsConnectedConstraint")
                .setLifespan(TimeUnit.DAYS.toMillis(1))
                .setMaxAttempts(5)
                .build()
        }

    }

    constructor(parameters: Job.Parameters): super(parameters)
    constructor(parameters: Job.Parameters, data: Data): super(parameters, data)

    /**
     * 消息发送失败后，更新状态为失败或取消
     */
    fun updateSendStatusTx(
        canceled: Boolean,
        localMsgId: String
    ): SendStatusEntity? {
        val database = CoreDatabase.getInstance(KIMDependencies.getContext())
        // The row is returned only when StatusUpdateCallable changed it; callers notify listeners
        // only in that case.
        return database.runInTransaction(StatusUpdateCallable(database, localMsgId, canceled))
    }

    class StatusUpdateCallable(private val database: CoreDatabase, private val localMsgId: String,private val canceled:Boolean) :
        Callable<SendStatusEntity?> {
        override fun call(): SendStatusEntity? {
            val msg = database.messageDao().queryByLocalId(localMsgId)
            if (msg == null || !msg.isSending()) {
                // 消息不存在 或者 不是发送中
                return null
            }
            val statusEntity = database.sendStatusDao().queryByMsgId(msg.msgId)

            //状态为0时不再更新
            if (statusEntity.status == 0){
                return null
            }


            // Progress -1 with status 5 when canceled, otherwise 2.
            database.sendStatusDao().updateProgressAndStatus(msg.msgId, -1, if (canceled) 5 else 2)

            // Re-queried so the caller receives the row as stored after the update.
            return database.sendStatusDao().queryByMsgId(msg.msgId)
        }

    }

    /**
     * 重试时检查消息是否已发送，已发送则直接回调成功
     */
    fun skipIfAlreadySent(msgEntity: MessageEntity): Boolean {
        // Applies only to retries; first attempts always return false.
        if (isRetry()){
            if (!checkIfMetRetryConstraint(msgEntity.localId)){
                WLog.infoFiltered("PushTextSendJob", "checkIfMsgSendAlreadyWhenRetry, checkIfMetRetryConstraint is not met, return.")
                // Without a callback the entity is left unchanged, but true is still returned so
                // the caller stops.
                jobCallback?.let {
                    msgEntity.setSending(false)
                    it.onSuss(msgEntity)
                }
                return true
            }
        }
        return false
    }
}
