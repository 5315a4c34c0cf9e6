/*
 * Sends one locally stored message through a pluggable custom sender and keeps its send-status row
 * and listeners in step with the result. onAdded first inserts a status row marked 1, then onSend
 * loads the message, picks a sender factory, sends, and on success writes status 0 with progress
 * 100, removes the send record and reports the stored message. While sending, progress callbacks
 * run on the disk IO executor and are throttled before the status row is touched. Failures go
 * through onFailure, which hands them to RetrySendJob.updateSendStatusTx as either a cancel or an
 * error. The job is rebuilt from its serialized local id by JobFactory.
 */
package com.velberia.kim.core.send.job

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.api.SendStatusManager
import com.velberia.kim.core.api.config.ICustomMessageSender
import com.velberia.kim.core.api.config.KIMCoreBaseCustomSender
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.jobs.error.JobError
import com.velberia.kim.core.repository.CustomSenderHandler
import com.velberia.kim.core.storage.entity.SendStatusEntity
import com.velberia.kim.core.util.IdGenerator
import com.velberia.kim.core.utils.KIMThreadManager
import com.norvavio.woa.lib.jobmanager.CommonResult
import com.norvavio.woa.lib.jobmanager.Data
import com.norvavio.woa.lib.jobmanager.Job
import com.norvavio.woa.lib.jobmanager.JobCanceled
import com.norvavio.woa.lib.wlog.WLog
import kotlin.math.abs

/**
 * 自定义消息发送任务。
 *
 * 消息已写入本地数据库后，由匹配的自定义发送器完成发送，并更新发送状态。
 */
class CustomizeSendJob : RetrySendJob {

    companion object {
        private const val TAG = "CustomizeSendJob"
        /**
         * Key under which serialize stores the local id and JobFactory reads it back.
         */
        const val KEY_MESSAGE_ID = "message_id"
    }

    /**
     * 待发送的消息本地id
     */
    val localMsgId: String

    private val database: CoreDatabase

    /**
     * Stays null until onSend creates the sender; it is kept so onCancel can reach the running
     * sender.
     */
    private var customSender: KIMCoreBaseCustomSender ?=null

    /**
     * Uses RetrySendJob's default parameters and sets the job's queue to the message's local id.
     */
    constructor(localMsgId: String) : this(localMsgId, RetrySendJob.constructParameters().toBuilder().setQueue(localMsgId).build())

    constructor(localMsgId: String, parameters: Job.Parameters) : super(parameters) {
        this.localMsgId = localMsgId
        this.database = CoreDatabase.getInstance( KIMDependencies.getContext())
    }

    /**
     * Does nothing once the job is canceled or the message has left the sending state, so a late
     * progress event cannot overwrite a finished or failed status.
     */
    private fun updateProgress(progress: Int, done: Boolean) {
        if (isCanceled()) {
            return
        }
        database.messageDao().queryByLocalId(localMsgId)?.let { msgEntity ->
            if (!msgEntity.isSending()) {
                return
            }

            database.sendStatusDao().updateProgress(msgEntity.msgId, progress)
            database.sendStatusDao().queryByMsgId(msgEntity.msgId)?.let {
                SendStatusManager.instance().notifyListener(it)
            }
        }
    }

    private fun updateSendStatus(msgId: String) {
        // Writes progress 100 and status 0; StatusUpdateCallable leaves any row with status 0
        // alone, so a later failure path cannot undo this.
        database.sendStatusDao().updateProgressAndStatus(msgId, 100, 0)
        val sendStatus = database.sendStatusDao().queryByMsgId(msgId)
        SendStatusManager.instance().notifyListener(sendStatus)
    }

    private fun reportError(result: CommonResult) {
        // Listeners and jobCallback are told only when the transaction actually changed the row,
        // i.e. the message was still sending and its status was not 0.
        updateSendStatusTx(false, localMsgId)?.let {
            SendStatusManager.instance().notifyListener(it)
            jobCallback?.onError(CommonResult(result.result, result.msg))
        }
    }

    override fun serialize(serializeDataBuild: Data.Builder) {
        // The literal must equal KEY_MESSAGE_ID, or JobFactory will not find the id.
        serializeDataBuild.putString("message_id", localMsgId)
    }

    override fun getFactoryKey(): String {
        return "CustomizeSendJob"
    }

    override fun isRetryable(e: Exception): Boolean {
        if (e is JobError) {
            // Only connection and network/timeout JobErrors count as retryable; every other
            // exception is final.
            return e.isCantConnectToHost() || e.isNetworkOrTimeout()
        }
        return false
    }

    override fun onSend() {
        WLog.infoFiltered(TAG, "onSend start")
        val msgEntity = database.messageDao().queryByLocalId(localMsgId) ?: throw JobError.msgNotFound()

        // 存在引用消息时，查询并设置引用的消息
        if (!msgEntity.refMsgId.isNullOrEmpty()) {
            // Looks the quoted message up in the same chat so the sender receives it attached to
            // the entity.
            val quickReplyMsg = database.messageDao().queryByMsgId(msgEntity.chatId, msgEntity.refMsgId)
            msgEntity.setRefMessage(quickReplyMsg)
        }

        val customSenderFactory = CustomSenderHandler.getInstance().findFactory(msgEntity)
        if (customSenderFactory == null) {
            // 未找到消息发送实现类
            throw JobError.customSenderNotFound()
        }

        // lastUpdateTime starts at 0, so the first progress event always passes the 100 ms check.
        var lastUpdateTime = 0L
        val notifier = object : ICustomMessageSender.Notifier{
            override fun onProgress(progress: Int, done: Boolean) {
                WLog.infoFiltered(TAG,"notify send progress:$progress")
                KIMThreadManager.getInstance().diskIO().execute{
                    val now = System.currentTimeMillis()
                    // Example: an event at t=1050 after one stored at t=1000 is dropped (50 ms),
                    // unless done is true, so the final progress is always delivered.
                    if (done || abs(now - lastUpdateTime) > 100){
                        //控制在一定时间间隔内通知一次
                        updateProgress(progress, done)
                        jobCallback?.onProgress(progress)
                        lastUpdateTime = now
                    }
                }
            }
        }
        val customSender = customSenderFactory.newSender()
        customSender.notifier = notifier
        this.customSender = customSender

        // 执行自定义消息发送流程
        val sentMsg = try {
            // If the job was canceled meanwhile, any exception becomes JobCanceled so the failure
            // is reported as cancellation rather than as a send error.
            CustomSenderHandler.getInstance().sendCustomMessage(msgEntity, customSender)
        }catch (e:Exception){
            if (isCanceled()) throw JobCanceled()
            else throw e
        }

        //成功后，若本地消息仍处于发送中，用返回的消息更新数据库
        if (sentMsg != null && sentMsg.localId == localMsgId) {
            //通过localID查询验证
            database.runInTransaction(Runnable {
                database.messageDao().queryByLocalId(localMsgId)?.let { msg->
                    // 更新消息
                    if (msg.isSending()) {
                        database.messageDao().update(sentMsg)
                    }
                }
            })
        }


        // Uses the msgId read before sending.
        updateSendStatus(msgEntity.msgId)

        clearSendRecord()

        // Reads the message again so the callback receives the version updated above.
        database.messageDao().queryByLocalId(localMsgId)?.let {
            jobCallback?.onSuss(it)
        }

        WLog.infoFiltered(TAG, "onSend end")
    }

    /**
     * 清除发送任务记录
     */
    private fun clearSendRecord(){
        database.sendRecordDao().deleteByLocalId(localMsgId)
    }


    private fun markSending(){
        database.messageDao().queryByLocalId(localMsgId)?.let { messageEntity ->
            val sendStatusEntity = SendStatusEntity().apply {
                setMsgId(messageEntity.msgId)
                setChatId(messageEntity.chatId)
                setStatus(1)
                // Timestamp comes from IdGenerator.currentTimeNanos, not from wall-clock
                // milliseconds.
                setTimestamp(IdGenerator.currentTimeNanos())
            }
            // If the message is missing, no status row is inserted and nobody is notified.
            database.sendStatusDao().insert(sendStatusEntity)

            SendStatusManager.instance().notifyListener(sendStatusEntity)
        }
    }

    override fun onAdded() {
        WLog.infoFiltered(TAG, "onAdded")
        markSending()
    }

    override fun onCancel() {
        super.onCancel()
        // Skips the call when the sender was never created or is already canceled.
        if (customSender != null && !customSender!!.isCanceled){
            customSender?.onCanceled()
        }
    }

    override fun onFailure(e: Throwable) {
        // Retryable errors mark the status as canceled, signal onCancel and drop the send record.
        if (e is Exception && isRetryable(e)){
            updateSendStatusTx(true, localMsgId)?.let {
                SendStatusManager.instance().notifyListener(it)
                jobCallback?.onCancel()
                clearSendRecord()
            }
        }else if (e is JobError){
            // The exception message fills both fields of the result; "unknown" is used when it is
            // null.
            reportError(CommonResult(e.message ?: "unknown", e.message ?: "unknown"))
        }else{
            reportError(CommonResult.unknownError())
        }
    }

    /**
     * 根据序列化数据中的消息本地id重新创建发送任务
     */
    class JobFactory : Job.Factory<CustomizeSendJob> {
        override fun create(parameters: Job.Parameters, data: Data): CustomizeSendJob {
            // Reads the id written by serialize.
            val localMsgId: String = data.getString(KEY_MESSAGE_ID)
            return CustomizeSendJob(localMsgId, parameters)
        }
    }
}
