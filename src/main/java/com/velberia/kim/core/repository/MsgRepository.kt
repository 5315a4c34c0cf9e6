/*
 * Stores and sends messages, reads history and runs the per-message operations against the IM
 * server. A send inserts a sending row and a send-status row, then queues a job on the job loop.
 * The job calls postMessage, which swaps the temporary row for the server's message and informs
 * ChatRepository and the status listeners. File sends first upload through runUpload, tracked in
 * uploads so they can be canceled. Callback calls run on the store executor through async, the
 * media paths on the work executor, and messages fetched from the server are stored through
 * saveAll.
 */
package com.velberia.kim.core.repository

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.UserSession
import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.KIMCoreMessageContentFactory
import com.velberia.kim.core.api.KIMCoreMessageQuickReply
import com.velberia.kim.core.api.KIMCoreQuickReplyRequest
import com.velberia.kim.core.api.SendStatusManager
import com.velberia.kim.core.api.callback.IOperationCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.chat.dto.BatchForwardResult
import com.velberia.kim.core.chat.dto.MsgReplyList
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.event.request.KIMRequestService
import com.velberia.kim.core.jobs.error.JobError
import com.velberia.kim.core.process.MsgConverter
import com.velberia.kim.core.send.BaseJob
import com.velberia.kim.core.send.job.CustomizeSendJob
import com.velberia.kim.core.send.job.PushTextSendJob
import com.velberia.kim.core.service.http.CommonErrorException
import com.velberia.kim.core.storage.entity.MessageEntity
import com.velberia.kim.core.storage.entity.SendStatusEntity
import com.velberia.kim.core.sync.ChatMessage2
import com.velberia.kim.core.sync.MergeMessagesData
import com.velberia.kim.core.sync.MessageReadStatusData
import com.velberia.kim.core.chat.dto.MsgStatusHolder
import com.velberia.kim.core.utils.KIMThreadManager
import com.velberia.kim.proto.kim.msg.v3.CmdMsgType
import com.velberia.kim.proto.kim.msg.v3.MsgType
import com.norvavio.woa.lib.jobmanager.CommonResult
import com.velberia.kim.core.api.content.KIMCoreImageMessage
import com.velberia.kim.core.api.content.KIMCorePicTextMessage
import com.velberia.kim.core.callbacks.MediaUploadCallback
import com.velberia.kim.core.upload.AbstractUploadJob
import com.velberia.kim.core.upload.Uploader
import com.velberia.kim.core.upload.file.FileUploadJob
import com.velberia.kim.core.upload.ks3.Ks3StoreUploader
import com.norvavio.woa.lib.jobmanager.JobCanceled
import com.google.gson.JsonObject
import java.io.File
import java.net.URLConnection
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Callable

/**
 * Messages: sending (through the job manager, so a send waiting for the connection survives),
 * history from the server and the local store, and the operations on single messages. Results
 * come on the store thread (in the order asked) or the job runner's threads.
 */
class MsgRepository private constructor(private val db: CoreDatabase) {

    /**
     * Uses the same pattern as ChatRepository: body runs on the store executor, its value goes to
     * onSuccess, and an Exception goes to onError as mapped by ImApi.errorOf.
     */
    private fun <T> async(callback: ResultCallback<T>?, body: () -> T) {
        KIMThreadManager.getInstance().getStoreExecutor().execute {
            val result = try {
                body()
            } catch (e: Exception) {
                callback?.onError(ImApi.errorOf(e))
                return@execute
            }
            callback?.onSuccess(result)
        }
    }

    /**
     * Looked up on each use rather than kept in a field.
     */
    private fun chats() = KIMDependencies.getChatRepository()

    private fun notifyStatus(msgId: String) {
        // Reads the status row back after each change and passes it to the status listeners.
        SendStatusManager.instance().notifyListener(db.sendStatusDao().queryByMsgId(msgId))
    }

    /** Stores the message as sending and queues its send job; callback hears the sent message or the error. */
    fun sendMessage(message: KIMCoreMessage, callback: ResultCallback<KIMCoreMessage>?) {
        KIMThreadManager.getInstance().getStoreExecutor().execute {
            val content = message.content
            // A message without content or chat id is refused before anything is stored.
            if (content == null || message.chatId.isNullOrEmpty()) {
                callback?.onError(CommonError.paramError())
                return@execute
            }
            // One random id serves as key, local id and temporary message id until postMessage
            // puts the server's ids in place.
            val cid = UUID.randomUUID().toString()
            val entity = MessageEntity().apply {
                msgKey = cid
                localId = cid
                msgId = cid
                chatId = message.chatId
                sender = UserSession.getMid()
                // Scales the millisecond clock by 1,000,000, to nanoseconds.
                ctime = System.currentTimeMillis() * 1_000_000L
                msgType = KIMCoreMessageContentFactory.msgType(content.type())
                this.content = KIMCoreMessageContentFactory.create(content)
                ext = message.ext
                sending = true
            }
            // The message row and its status row are written together, so a listener never sees
            // one without the other.
            db.runInTransaction(Runnable {
                db.messageDao().insert(entity)
                db.sendStatusDao().insert(SendStatusEntity(cid, entity.chatId, 1, -1, System.currentTimeMillis()))
            })
            // Listeners hear of the sending message before its job is queued.
            notifyStatus(cid)
            enqueueSend(entity, callback)
        }
    }

    /** A message a registered custom sender takes is sent by it (CustomizeSendJob); others go to the server. */
    private fun enqueueSend(entity: MessageEntity, callback: ResultCallback<KIMCoreMessage>?) {
        // The choice is made once, when the send is queued. A message that a registered custom
        // sender's factory accepts never goes through PushTextSendJob.
        val job: BaseJob = if (CustomSenderHandler.getInstance().findFactory(entity) != null) {
            CustomizeSendJob(entity.localId)
        } else {
            PushTextSendJob(entity.localId)
        }
        // Maps the job's outcome onto the caller's callback. Success wraps the stored row, a
        // failure keeps the job's result code, and a cancel becomes "Canceled"; progress is not
        // passed on.
        job.jobCallback = object : BaseJob.JobCallback {
            override fun onSuss(msg: MessageEntity) {
                callback?.onSuccess(KIMCoreMessage(ChatMessage2(msg)))
            }

            override fun onError(result: CommonResult) {
                callback?.onError(CommonError(result.result, result.msg))
            }

            override fun onProgress(progress: Int) {}

            override fun onCancel() {
                callback?.onError(CommonError("Canceled", "send canceled"))
            }
        }
        // The job holds only the local id.
        KIMDependencies.getJobLoop().add(job)
    }

    /** Sends a stored message to the server; the job calls this. Throws JobError (NetworkError is retried). */
    @Throws(JobError::class)
    fun postMessage(entity: MessageEntity): MessageEntity {
        // The local id travels as cid. Messages pushed back carry it, and saveReceivedMessage uses
        // it as their key.
        val body = mapOf("cid" to entity.localId, "content_type" to entity.msgType, "content" to entity.content, "ext" to entity.ext)
        val sent = try {
            ImApi.proto<MsgType.ChatMsg>("POST", "/api/v3/chats/${entity.chatId}/messages", ImApi.toJson(body), MsgType.ChatMsg.newBuilder())
        } catch (e: CommonErrorException) {
            // A 5xx answer (NetworkError) and an IOException both become JobError.networkError;
            // any other server code becomes a JobError built from that code.
            throw if (e.errorCode == "NetworkError") JobError.networkError() else JobError.fromErrorInfo(CommonError(e.errorCode, e.msg))
        } catch (e: IOException) {
            throw JobError.networkError()
        }
        // Kept before the swap because the status row still sits under the temporary id.
        val tempId = entity.msgId
        val stored = MsgConverter.convert(sent, false)
        // The server's message takes over the local row with the same row id and key, so the
        // update replaces the sending row instead of adding one.
        stored.id = entity.id
        stored.msgKey = entity.msgKey
        // The row update, the removal of the temporary status and the new status under the server
        // id happen in one transaction.
        db.runInTransaction(Runnable {
            db.messageDao().update(stored)
            db.sendStatusDao().delete(tempId)
            db.sendStatusDao().insert(SendStatusEntity(stored.msgId, stored.chatId, 0, 100, System.currentTimeMillis()))
        })
        // Counted with fromOther false, since this device sent it.
        chats().onNewMessage(stored.chatId, stored.msgId, stored.seq, stored.ctime, false)
        // Listeners are told under the server id, after the temporary status row is gone.
        notifyStatus(stored.msgId)
        return stored
    }

    /** A send that will not be tried again: the message stays as failed (or canceled). */
    fun onSendFailed(localId: String, status: SendStatusEntity?) {
        // An unknown local id is ignored.
        val entity = db.messageDao().queryByLocalId(localId) ?: return
        entity.setSending(false)
        db.messageDao().update(entity)
        // A null status skips the listeners; the row is still marked not sending.
        if (status != null) {
            SendStatusManager.instance().notifyListener(status)
        }
    }

    /** A message the long connection pushed: stored (once, by its key) and counted on its chat. */
    fun saveReceivedMessage(raw: MsgType.ChatMsg): ChatMessage2 {
        val entity = MsgConverter.convert(raw, false)
        // A message with a cid takes it as key, so the echo of a message sent from this device
        // keys like the row sendMessage created. Other messages keep the "s" key from
        // MsgConverter.
        if (entity.localId.isNotEmpty()) {
            entity.msgKey = entity.localId
        }
        db.messageDao().insert(entity)
        // The message counts as from another user when its sender is not the signed-in user.
        chats().onNewMessage(entity.chatId, entity.msgId, entity.seq, entity.ctime, entity.sender != UserSession.getMid())
        return ChatMessage2(entity)
    }

    /**
     * Stores a page in one transaction with the same key rule as saveReceivedMessage and returns
     * the messages in the order given. Unlike saveReceivedMessage, it does not touch the chat.
     */
    private fun saveAll(msgs: List<MsgType.ChatMsg>): List<ChatMessage2> = db.runInTransaction(Callable {
        msgs.map { raw ->
            val entity = MsgConverter.convert(raw, false)
            if (entity.localId.isNotEmpty()) {
                entity.msgKey = entity.localId
            }
            db.messageDao().insert(entity)
            ChatMessage2(entity)
        }
    })

    /** Server messages sent before timestamp (0: from the newest), newest first; stored locally too. */
    private fun cloudBefore(chatId: String, limit: Int, timestamp: Long): List<ChatMessage2> {
        val page = KIMRequestService.getInstance().syncGetChatMessagesByPos(chatId, limit, 0, timestamp)
        // Sorted by ctime here, whatever order the page came in.
        return saveAll(page.msgs).sortedByDescending { it.ctime }
    }

    /** Messages before timestamp, newest first: the server's when it answers, the local store's when it does not. */
    fun getHistoryMessages(chatId: String, limit: Int, timestamp: Long, callback: ResultCallback<List<ChatMessage2>>?) = async(callback) {
        try {
            cloudBefore(chatId, limit, timestamp)
        } catch (e: IOException) {
            // Only an IOException falls back to the local store; any other exception reaches the
            // callback as an error.
            localBefore(chatId, limit, timestamp)
        }
    }

    /**
     * A timestamp of 0 becomes Long.MAX_VALUE, so the newest local messages are returned.
     */
    private fun localBefore(chatId: String, limit: Int, timestamp: Long) =
        db.messageDao().queryBefore(chatId, if (timestamp == 0L) Long.MAX_VALUE else timestamp, limit).map { ChatMessage2(it) }

    /** Messages after timestamp, oldest first. */
    fun getHistoryMessagesForward(chatId: String, limit: Int, timestamp: Long, callback: ResultCallback<List<ChatMessage2>>?) = async(callback) {
        // Passes position 1 where cloudBefore passes 0, asking for messages after timestamp. The
        // page is stored and then sorted oldest first.
        val page = KIMRequestService.getInstance().syncGetChatMessagesByPos(chatId, limit, 1, timestamp)
        saveAll(page.msgs).sortedBy { it.ctime }
    }

    fun getHistoryMessagesFromCloud(chatId: String, limit: Int, timestamp: Long, callback: ResultCallback<List<ChatMessage2>>?) =
        async(callback) { cloudBefore(chatId, limit, timestamp) }

    fun getHistoryMessagesFromLocal(chatId: String, limit: Int, timestamp: Long, callback: ResultCallback<List<ChatMessage2>>?) =
        async(callback) { localBefore(chatId, limit, timestamp) }

    /**
     * Reads the local store only, with no server call.
     */
    fun getHistoryMessagesByRange(chatId: String, begin: Long, end: Long, callback: ResultCallback<List<ChatMessage2>>?) =
        async(callback) { db.messageDao().queryRange(chatId, begin, end).map { ChatMessage2(it) } }

    private fun fetchMessage(chatId: String, msgId: String): ChatMessage2 {
        // A stored message is returned without a request; otherwise it is fetched, stored and
        // returned.
        db.messageDao().getMessage(chatId, msgId)?.let { return ChatMessage2(it) }
        val raw = ImApi.proto<MsgType.ChatMsg>("GET", "/api/v3/chats/$chatId/messages/$msgId", null, MsgType.ChatMsg.newBuilder())
        return saveAll(listOf(raw))[0]
    }

    fun getMessage(chatId: String, msgId: String, callback: ResultCallback<ChatMessage2>?) = async(callback) { fetchMessage(chatId, msgId) }

    /**
     * Fetched one at a time in the order of msgIds, so a single failure fails the whole batch.
     */
    fun getBatchMessages(chatId: String, msgIds: List<String>, callback: ResultCallback<List<ChatMessage2>>?) =
        async(callback) { msgIds.map { fetchMessage(chatId, it) } }

    /** Recalls the message on the server; the recalled message comes back with its new content. */
    fun recallMessage(chatId: String, msgId: String, callback: ResultCallback<ChatMessage2>?) = async(callback) {
        // The recall goes to the v1 path, then the message is read again so the stored copy gets
        // its recalled content.
        ImApi.call("PUT", "/api/v1/chats/$chatId/messages/$msgId", ImApi.toJson(mapOf("action" to "recall")))
        val raw = ImApi.proto<MsgType.ChatMsg>("GET", "/api/v3/chats/$chatId/messages/$msgId", null, MsgType.ChatMsg.newBuilder())
        saveAll(listOf(raw))[0]
    }

    /** Tells the server the chat is read up to its last message, and clears the local count. */
    fun clearChatUnreadCount(chatId: String, callback: ResultCallback<Any>?) = async(callback) {
        // A chat not stored reads up to seq 0.
        val seq = db.chatDao().getChat(chatId)?.lastMsgSeq ?: 0L
        ImApi.call("PUT", "/api/v3/chats/$chatId/read", ImApi.toJson(mapOf("seq" to seq)))
        // The local count is cleared only after the server accepted.
        chats().readChat(chatId, seq)
        true
    }

    /** Marks the listed messages read by this user on the server. */
    fun updateMsgReadStatus(chatId: String, msgIds: List<String>, callback: ResultCallback<Boolean>?) = async(callback) {
        // Changes the server only; no local row is updated.
        ImApi.call("PUT", "/api/v3/chats/$chatId/messages/read", ImApi.toJson(mapOf("msg_ids" to msgIds)))
        true
    }

    fun getMessageReadMembers(chatId: String, msgId: String, offset: Int, limit: Int, isRead: Boolean,
                              callback: ResultCallback<KIMCoreMessage.KIMCoreMessageReadStatus>?) = async(callback) {
        val status = ImApi.proto<CmdMsgType.MsgStatus>("GET",
            "/api/v3/chats/$chatId/messages/$msgId/read_members?offset=$offset&limit=$limit&read=$isRead", null,
            CmdMsgType.MsgStatus.newBuilder())
        KIMCoreMessage.KIMCoreMessageReadStatus(MessageReadStatusData(MsgStatusHolder(status)))
    }

    /** Deletes the messages for this user on the server and here. */
    fun deleteMessages(chatId: String, msgIds: List<String>, callback: ResultCallback<Any>?) = async(callback) {
        ImApi.call("POST", "/api/v3/chats/$chatId/messages/delete", ImApi.toJson(mapOf("msg_ids" to msgIds)))
        // Local rows are removed only after the server accepted, all in one transaction.
        db.runInTransaction(Runnable { msgIds.forEach { db.messageDao().deleteByMsgId(chatId, it) } })
        true
    }

    /** Deletes the chat for this user (its messages here go too). */
    fun deleteChat(chat: String?, callback: IOperationCallback) {
        // A null chat id becomes "" instead of failing at once.
        val chatId = chat.orEmpty()
        KIMThreadManager.getInstance().getStoreExecutor().execute {
            try {
                // Tells the server first; ChatRepository.removeChat then flags the chat deleted
                // and drops its messages locally.
                ImApi.call("PUT", "/api/v3/recent/chats/$chatId", ImApi.toJson(mapOf("action" to "delete")))
                chats().removeChat(chatId)
                callback.onSuccess()
            } catch (e: Exception) {
                // Errors reach the IOperationCallback as an ErrorCode built from the mapped error.
                callback.onError(ErrorCode.create(ImApi.errorOf(e)))
            }
        }
    }

    /** Removes a message that never reached the server (sending or failed), canceling its send. */
    fun deleteMessage(rowId: Long, callback: IOperationCallback) {
        KIMThreadManager.getInstance().getStoreExecutor().execute {
            val entity = db.messageDao().queryById(rowId)
            // A row with a non-zero seq cannot be removed here, and a missing row gives
            // MsgNotFound.
            if (entity == null || entity.seq != 0L) {
                callback.onError(ErrorCode(if (entity == null) "MsgNotFound" else "MsgAlreadySent"))
                return@execute
            }
            db.runInTransaction(Runnable {
                db.messageDao().deleteById(rowId)
                // The status row is updated, not deleted, so it can be read back and reported to
                // the listeners next.
                db.sendStatusDao().updateProgressAndStatus(entity.msgId, -1, 5)
            })
            notifyStatus(entity.msgId)
            callback.onSuccess()
        }
    }

    /** Removes the message from the local store only. */
    fun deleteLocalMessage(rowId: Long, callback: ResultCallback<Boolean>?) = async(callback) {
        // True only when a row was removed; a row already gone gives false.
        db.messageDao().deleteById(rowId) > 0
    }

    fun checkMessageExists(rowId: Long, callback: ResultCallback<Boolean>?) = async(callback) {
        db.messageDao().queryById(rowId) != null
    }

    /** Sends a failed message again under its row. */
    fun resendMessage(rowId: Long, callback: ResultCallback<KIMCoreMessage>?) {
        KIMThreadManager.getInstance().getStoreExecutor().execute {
            val entity = db.messageDao().queryById(rowId)
            // Only a stored row with seq 0 that is not sending may be resent. A missing row gives
            // MsgNotFound, any other refusal MsgAlreadySent.
            if (entity == null || entity.seq != 0L || entity.isSending()) {
                callback?.onError(CommonError(if (entity == null) "MsgNotFound" else "MsgAlreadySent", "cannot resend"))
                return@execute
            }
            // The row keeps its id and temporary message id. It is flagged sending again and gets
            // a new status row before the job is queued.
            entity.setSending(true)
            db.runInTransaction(Runnable {
                db.messageDao().update(entity)
                db.sendStatusDao().insert(SendStatusEntity(entity.msgId, entity.chatId, 1, -1, System.currentTimeMillis()))
            })
            notifyStatus(entity.msgId)
            enqueueSend(entity, callback)
        }
    }

    private fun forward(path: String, chatId: String, msgIds: List<String>, toChatIds: List<String>): MsgType.BatchForwardMessageOneByOneResponse {
        // Source chat, message ids and target chats go out as one JSON body.
        val body = mapOf("chat_id" to chatId, "msg_ids" to msgIds, "to_chat_ids" to toChatIds)
        return ImApi.proto("POST", path, ImApi.toJson(body), MsgType.BatchForwardMessageOneByOneResponse.newBuilder())
    }

    fun forwardOneByOne(chatId: String, msgIds: List<String>, toChatIds: List<String>, callback: ResultCallback<BatchForwardResult>?) =
        async(callback) { BatchForwardResult(forward("/api/v3/messages/forward", chatId, msgIds, toChatIds)) }

    fun forwardMerge(chatId: String, msgIds: List<String>, toChatIds: List<String>, callback: ResultCallback<BatchForwardResult>?) =
        async(callback) {
            // Builds the same body as forward and sends it to the merge path.
            val body = mapOf("chat_id" to chatId, "msg_ids" to msgIds, "to_chat_ids" to toChatIds)
            BatchForwardResult(ImApi.proto<MsgType.BatchForwardMergeMessagesResponse>("POST", "/api/v3/messages/forward/merge",
                ImApi.toJson(body), MsgType.BatchForwardMergeMessagesResponse.newBuilder()))
        }

    /** The messages a merged forward carries. */
    fun getForwardMergeMessages(chatId: String, msgId: String, resId: String?, callback: ResultCallback<MergeMessagesData>?) = async(callback) {
        val page = ImApi.proto<MsgType.ListChatMsgResponse>("GET",
            "/api/v3/chats/$chatId/messages/$msgId/merged" + (if (resId.isNullOrEmpty()) "" else "?res_id=$resId"), null,
            MsgType.ListChatMsgResponse.newBuilder())
        // The carried messages are converted for display but not stored locally.
        MergeMessagesData(page.msgsList.map { ChatMessage2(MsgConverter.convert(it, false)) })
    }

    fun updateCardMessageAction(chatId: String, msgId: String, metaInfo: Map<String, String>, callback: ResultCallback<Any>?) = async(callback) {
        // The card's meta info map travels under "action".
        ImApi.call("PUT", "/api/v3/chats/$chatId/messages/$msgId/card", ImApi.toJson(mapOf("action" to metaInfo)))
        true
    }

    fun messageQuickReply(chatId: String, msgId: String, body: KIMCoreQuickReplyRequest.Body,
                          callback: ResultCallback<KIMCoreQuickReplyRequest.Result>?) = async(callback) {
        val reply = ImApi.proto<MsgType.MsgReplyResponse>("POST", "/api/v3/chats/$chatId/messages/$msgId/replies",
            ImApi.toJson(body), MsgType.MsgReplyResponse.newBuilder())
        KIMCoreQuickReplyRequest.Result(reply.replyId, reply.replyCid, reply.ctime)
    }

    fun getMessageQuickReplies(chatId: String, msgId: String, body: KIMCoreQuickReplyRequest.PageBody,
                               callback: ResultCallback<KIMCoreQuickReplyRequest.PageResult>?) = async(callback) {
        val page = ImApi.proto<MsgType.GetMsgRepliesResponse>("GET",
            "/api/v3/chats/$chatId/messages/$msgId/replies/${body.replyId}?next_id=${body.nextId}&count=${body.count}", null,
            MsgType.GetMsgRepliesResponse.newBuilder())
        // Yields at most one reply item: the first from the page's info, or null when the page has
        // none.
        val item = if (page.hasInfo()) {
            KIMCoreMessageQuickReply(com.velberia.kim.core.sync.QuickReplies(MsgReplyList(mutableListOf(MsgReplyList.MsgReply(page.info))))).items.firstOrNull()
        } else null
        KIMCoreQuickReplyRequest.PageResult(page.nextId, item)
    }

    /** Uploads under way, by the key cancelUploadMedia takes (a message's local id for a message's file). */
    private val uploads = java.util.concurrent.ConcurrentHashMap<String, AbstractUploadJob>()

    /**
     * Runs the uploader on this thread, reporting progress in percent of the file's size. A
     * canceled upload ends as the error "Canceled", a failed one as the job error's code or a
     * network error. Returns the store key.
     */
    private fun runUpload(taskKey: String, file: File, make: (Uploader.ProgressListener) -> AbstractUploadJob,
                          progress: (Int) -> Unit): String {
        // The floor of 1 keeps an empty file from dividing by zero, and clamping bytes to the size
        // keeps progress at or below 100. Example: 200 of 800 bytes gives 25.
        val total = maxOf(file.length(), 1L)
        val uploader = make(Uploader.ProgressListener { bytes, _ -> progress((minOf(bytes, total) * 100 / total).toInt()) })
        // Registered under taskKey before the upload starts, so cancelUploadMedia can reach it
        // while upload blocks.
        uploads[taskKey] = uploader
        try {
            val key = uploader.upload(file).storeKey
            // 100 is reported once the upload returns, whatever the last byte report gave.
            progress(100)
            return key
        } catch (e: JobCanceled) {
            throw CommonErrorException("Canceled", "upload canceled")
        } catch (e: JobError) {
            // The job error's message becomes the error code.
            throw CommonErrorException(e.message ?: "Unknown", "upload failed")
        } finally {
            // The entry is removed on success, failure or cancel, so a finished key cannot be
            // canceled.
            uploads.remove(taskKey)
        }
    }

    /**
     * Guessed from the file name's extension, with application/octet-stream for unknown names.
     */
    private fun mimeOf(file: File) = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    /** A message's file goes to object storage through the KS3 uploader (in parts when large). */
    private fun upload(taskKey: String, file: File, progress: (Int) -> Unit): String =
        runUpload(taskKey, file, { Ks3StoreUploader(taskKey, UUID.randomUUID().toString(), mimeOf(file), it) }, progress)

    /**
     * Starts uploading the file on its own (not for a message) to the address the IM server hands
     * out; returns the key cancelUploadMedia takes.
     */
    fun uploadMedia(path: String, sourceType: String, time: Int, callback: MediaUploadCallback?): String {
        // The key is made up front and returned before the upload starts, so the caller can cancel
        // it while it runs.
        val taskKey = UUID.randomUUID().toString()
        KIMThreadManager.getInstance().getWorkExecutor().execute {
            val file = File(path)
            try {
                val key = runUpload(taskKey, file, { FileUploadJob(taskKey, UUID.randomUUID().toString(), mimeOf(file), it) }) {
                    callback?.onProgressUpdate(it)
                }
                // The callback gets the store key and the file's extension.
                callback?.onSuccess(key, file.extension)
            } catch (e: Exception) {
                callback?.onError(ImApi.errorOf(e))
            }
        }
        return taskKey
    }

    fun cancelUploadMedia(taskKey: String): Boolean {
        // Returns false when the key is unknown or its upload has ended. Otherwise the uploader is
        // told to cancel, and its runUpload ends with "Canceled".
        val uploader = uploads.remove(taskKey) ?: return false
        uploader.cancel()
        return true
    }

    /** Where the stored file can be read from. */
    fun getMediaDownloadUrl(chatId: String, fileKey: String, callback: ResultCallback<String>?) = async(callback) {
        // chat_id is added only for a non-empty chat id.
        val body = ImApi.gson("GET", "/api/v3/mime/download?key=$fileKey" + (if (chatId.isEmpty()) "" else "&chat_id=$chatId"),
            null, JsonObject::class.java)
        body.get("url")?.asString ?: throw CommonErrorException("NotFound", fileKey)
    }

    /**
     * Stores the message as sending, uploads its file (progress to the callback), writes the store
     * key into the content and queues the send. Only image content carries a store key.
     */
    private fun sendMedia(message: KIMCoreMessage, file: File, cover: File?, callback: ResultCallback<KIMCoreMessage>?) {
        // Runs on the work executor, not the store executor, since it blocks for the whole upload.
        KIMThreadManager.getInstance().getWorkExecutor().execute {
            // Video and file sends share this path, so their content must also be a
            // KIMCoreImageMessage or they end in MsgNotSupport.
            val content = message.content as? KIMCoreImageMessage
            if (content == null) {
                callback?.onError(CommonError("MsgNotSupport", "no store key in this content"))
                return@execute
            }
            val cid = UUID.randomUUID().toString()
            val entity = MessageEntity().apply {
                msgKey = cid
                localId = cid
                msgId = cid
                chatId = message.chatId
                sender = UserSession.getMid()
                ctime = System.currentTimeMillis() * 1_000_000L
                msgType = KIMCoreMessageContentFactory.msgType(content.type())
                this.content = KIMCoreMessageContentFactory.create(content)
                ext = message.ext
                sending = true
            }
            // The row is stored before the upload, so the message shows as sending while its file
            // is on the way.
            db.runInTransaction(Runnable {
                db.messageDao().insert(entity)
                db.sendStatusDao().insert(SendStatusEntity(cid, entity.chatId, 1, 0, System.currentTimeMillis()))
            })
            notifyStatus(cid)
            try {
                val pending = KIMCoreMessage(ChatMessage2(entity))
                // The message's cid is the upload key, so cancelUploadMedia(cid) stops this file's
                // upload. Each percent is written to the status row and passed to the callback.
                content.storeKey = upload(cid, file) {
                    db.sendStatusDao().updateProgress(cid, it)
                    callback?.onProgressUpdate(pending, it)
                }
                content.size = file.length()
                if (cover != null) {
                    // The cover is uploaded after the file, under the same key, with no progress
                    // reports.
                    content.thumbnail = upload(cid, cover) {}
                }
            } catch (e: Exception) {
                // A failed or canceled upload updates the status row, then onSendFailed marks the
                // row not sending and tells the listeners. No job is queued.
                onSendFailed(cid, run {
                    db.sendStatusDao().updateProgressAndStatus(cid, -1, 2)
                    db.sendStatusDao().queryByMsgId(cid)
                })
                callback?.onError(ImApi.errorOf(e))
                return@execute
            }
            // The content is encoded again now that it holds the store key, size and thumbnail,
            // and the row is updated before the job is queued.
            entity.content = KIMCoreMessageContentFactory.create(content)
            db.messageDao().update(entity)
            enqueueSend(entity, callback)
        }
    }

    fun sendImageMessage(message: KIMCoreMessage, file: File, cover: File?, callback: ResultCallback<KIMCoreMessage>?) =
        sendMedia(message, file, cover, callback)

    fun sendVideoMessage(message: KIMCoreMessage, file: File, callback: ResultCallback<KIMCoreMessage>?) =
        sendMedia(message, file, null, callback)

    fun sendFileMessage(message: KIMCoreMessage, file: File, callback: ResultCallback<KIMCoreMessage>?) =
        sendMedia(message, file, null, callback)

    /** Uploads each picture in turn into the content's image items, then sends the message. */
    fun sendPicText(message: KIMCoreMessage, picFiles: List<File?>, desFiles: List<File?>?, callback: ResultCallback<KIMCoreMessage>?) {
        KIMThreadManager.getInstance().getWorkExecutor().execute {
            val content = message.content as? KIMCorePicTextMessage
            if (content == null) {
                callback?.onError(CommonError.paramError())
                return@execute
            }
            try {
                // Image items take the pictures in order: the i-th item with an image gets the
                // upload of picFiles[i].
                val images = content.items.filter { it.image != null }
                images.forEachIndexed { i, item ->
                    item.image = upload(UUID.randomUUID().toString(), picFiles[i]!!) {}
                }
            } catch (e: Exception) {
                // Any upload failure ends the send before anything is stored.
                callback?.onError(ImApi.errorOf(e))
                return@execute
            }
            // With the image keys in place, the message goes the sendMessage way: stored as
            // sending, then queued.
            sendMessage(message, callback)
        }
    }

    companion object {
        @Volatile
        private var instance: MsgRepository? = null

        @JvmStatic
        fun getInstance(db: CoreDatabase): MsgRepository {
            // Fast path without locking when the instance already wraps this database.
            val current = instance
            if (current != null && current.db === db) {
                return current
            }
            return synchronized(this) {
                val again = instance
                // Checked again under the lock. A different CoreDatabase gets a new repository,
                // which replaces the stored one.
                if (again != null && again.db === db) again else MsgRepository(db).also { instance = it }
            }
        }
    }
}
