/*
 * Uploads a file to a storage service, either as one multipart form request or as 5 MiB parts sent
 * in parallel and then assembled by the server. The choice depends on file size and the global
 * part-upload switch. Before sending, the SHA-256 of the file is checked with the server. If the
 * server reports an existing ukey, progress is faked and that ukey is returned without uploading.
 * Part-upload state is kept in CoreDatabase under an MD5 of msgId, path and size, so a rerun
 * reuses the remote key and uploadId and skips parts already recorded as done. Cancellation sets
 * flags on the job and on each part task, and the progress callbacks then abort their in-flight
 * HTTP calls.
 */
package com.velberia.kim.core.upload.ks3

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.api.KIMCoreGlobalConfig
import com.velberia.kim.core.persistence.entity.PartRecord
import com.velberia.kim.core.persistence.entity.PartsUploadRecord
import com.velberia.kim.core.persistence.entity.UploadPart
import com.velberia.kim.core.network.progress.ProgressListener
import com.velberia.kim.core.network.progress.ProgressRequestBody
import com.velberia.kim.core.network.progress.PutRequestBody
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.event.request.HttpClientHelper
import com.velberia.kim.core.event.request.KIMRequestService
import com.velberia.kim.core.jobs.error.JobError
import com.velberia.kim.core.service.http.CommonErrorException
import com.velberia.kim.core.upload.AbstractUploadJob
import com.velberia.kim.core.upload.UploadResult
import com.velberia.kim.core.upload.Uploader
import com.velberia.kim.core.upload.model.UploadResult as AssembleResult
import com.velberia.kim.core.upload.model.CompleteMultipartRequest
import com.velberia.kim.core.upload.model.MultipartUploadInfo
import com.velberia.kim.core.upload.model.StorageInfo
import com.velberia.kim.core.upload.model.StorageRef
import com.velberia.kim.core.upload.model.UploadFileInfo
import com.velberia.kim.core.upload.model.UploadResponse
import com.velberia.kim.core.upload.model.UploadToken
import com.velberia.kim.core.upload.model.UploadTokens
import com.velberia.kim.core.upload.model.stream.RangeInputStream
import com.velberia.kim.core.upload.model.stream.ResettableFileInputStream
import com.velberia.kim.core.util.FileHashUtil
import okhttp3.MultipartBody as MultipartFormBody
import com.velberia.kim.core.utils.KIMThreadManager
import com.norvavio.woa.lib.jobmanager.JobCanceled
import com.norvavio.woa.lib.wlog.WLog
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import util.Md5Utils
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min

/**
 * Upload job for one message file; each call to upload() runs on the caller's thread and blocks
 * until the upload finishes, fails or is cancelled.
 */
class Ks3StoreUploader(
    msgId: String,
    reqId: String,
    mediaType: String,
    notifier: Uploader.ProgressListener
) : AbstractUploadJob(msgId, reqId, mediaType, notifier) {

    companion object {
        private const val TAG = "Ks3StoreUploader"

        /**
         * This executor lives in the companion, so part tasks from every uploader instance queue
         * on the same pool.
         */
        private val uploadExecutor: ExecutorService = KIMThreadManager.getInstance().newExecutor(2, "kim-part-upload", 15)
    }

    private val database: CoreDatabase = CoreDatabase.getInstance(KIMDependencies.getContext())

    /**
     * Holds the in-flight full-upload request so that cancel() and the progress listener can abort
     * it; only uploadFull assigns it.
     */
    private var call: Call? = null

    /**
     * Assigned just before the tasks are submitted, so cancel() can flag tasks that are queued or
     * running.
     */
    private var partTasks: List<PartUploadTask>? = null

    private val mediaType2: String

    init {
        // Short forms pass through unchanged, and MIME types are folded by prefix: "image/png"
        // becomes "pic", "video/mp4" becomes "video", and anything else, such as "audio/mpeg",
        // becomes the empty string.
        mediaType2 = when (mediaType) {
            "", "pic", "video", "voice" -> mediaType
            else -> {
                when {
                    mediaType.startsWith("video/") -> "video"
                    mediaType.startsWith("image/") -> "pic"
                    else -> ""
                }
            }
        }
    }

    override fun upload(file: File): UploadResult {
        // files under 5M, or without part upload support, are uploaded in one request
        val length = file.length()
        val everSupportPartUpload = KIMCoreGlobalConfig.instance.supportPartUpload
        WLog.infoFiltered(TAG, "req:$reqId start upload, enable part upload:$everSupportPartUpload")
        // The threshold is 5,242,880 bytes, so a file of exactly that size goes to the part path.
        return if (length < 1024 * 1024 * 5L || !everSupportPartUpload) {
            uploadFull(file, length)
        } else {
            doPartsUpload(file, length)
        }
    }

    private fun uploadFull(file: File, l: Long): UploadResult {
        WLog.infoFiltered(TAG, "req:$reqId file size:$l, do full upload")
        // Asks the server about this file's hash for a single upload; no uploadEntry together with
        // a ukey means the content is already stored.
        val applyInfo = checkUploaded(file, false)
        val ukey = applyInfo.ukey
        if (applyInfo.uploadEntry == null && !ukey.isNullOrEmpty()) {
            WLog.infoFiltered(TAG, "req:$reqId apply full file upload found:$ukey ")
            // Ten steps with 100 ms sleeps give roughly one second of fake progress before
            // returning.
            emulateProgress(l, 100)
            return UploadResult(ukey)
        }
        val url = applyInfo.uploadEntry?.url
        // Both values are required: the ukey is the result and the url is the target, so a missing
        // one fails before any bytes are sent.
        if (ukey.isNullOrEmpty() || url.isNullOrEmpty()) {
            WLog.infoFiltered(TAG, "req:$reqId check full upload data error, ukey:$ukey, url:$url")
            throw IOException("unit store data error")
        }
        val requestBuild: Request.Builder = Request.Builder().url(url)
        val fileBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())

        applyInfo.uploadEntry?.let {
            // Server-supplied headers and form fields are copied verbatim, and the file part is
            // added last under the field name "file".
            it.headers?.forEach { (k, v) -> requestBuild.addHeader(k, v) }
        }
        val multipartBody = MultipartFormBody.Builder().setType(MultipartFormBody.FORM)

        applyInfo.uploadEntry?.ext?.forEach { (k, v) ->
            multipartBody.addFormDataPart(k, v)
        }
        multipartBody.addFormDataPart("file", file.name, fileBody)

        val listener: ProgressListener = object : ProgressListener {
            override fun onProgress(current: Long, total: Long, done: Boolean) {
                notifier.onProgress(current, done)
                // Cancelling from inside the body's progress callback makes execute() throw, which
                // the catch below turns into JobCanceled.
                if (isCancelled) {
                    val currentCall = call
                    if (null != currentCall && !currentCall.isCanceled()) {
                        currentCall.cancel()
                    }
                }
            }
        }

        // The method is matched only on the lowercase strings "put" and "post"; any other value,
        // including null, throws before a call is made.
        val request: Request = when (applyInfo.uploadEntry?.method) {
            "put" ->
                requestBuild
                    .put(ProgressRequestBody(multipartBody.build(), listener))
                    .build()

            "post" ->
                requestBuild
                    .post(ProgressRequestBody(multipartBody.build(), listener))
                    .build()

            else -> throw IOException("upload method error method:${applyInfo.uploadEntry?.method}")
        }
        // Stored before execute() so that cancel() on another thread can reach the call.
        call = HttpClientHelper.getInstance().client.newCall(request)
        try {
            call!!.execute().use { response ->
                if (response.isSuccessful) {
                    WLog.infoFiltered(TAG, "req:$reqId full upload success!")
                    // The commit runs asynchronously on the commit executor, and the result is
                    // returned without waiting for it.
                    applyInfo.storage?.let { commitUpload(it) }
                    return UploadResult(ukey)
                }
                // This throw is caught by the surrounding catch and rewrapped, so callers see
                // either JobCanceled or an IOException carrying the message.
                throw IOException("full upload failed with code: ${response.code}")
            }
        } catch (e: Exception) {
            if (isCancelled) {
                WLog.infoFiltered(TAG, "req:$request canceled~~")
                throw JobCanceled()
            }
            throw IOException("full upload failed: ${e.message}")
        }
    }

    private fun requestPartsToken(info: MultipartUploadInfo): UploadTokens {
        return KIMRequestService.getInstance().applyMimeParts(info)
    }

    private fun checkUploaded(file: File, partsCheck: Boolean): UploadResponse.UploadUnit {
        // Reads the whole file to hash it; the request carries its length, the normalized media
        // type, the hash and the count 1.
        val sha256 = FileHashUtil.sha256(file)
        val uploadFileInfo = UploadFileInfo(file.length(), mediaType2, sha256, 1)
        val applyUpload =
            if (partsCheck) {
                KIMRequestService.getInstance().applyUploadParts(uploadFileInfo)
            } else {
                KIMRequestService.getInstance().applyMimeUpload(uploadFileInfo)
            }

        // Only the first unit is used; a null or empty list fails the upload.
        val units = applyUpload.units
        if (units != null) {
            val firstOrNull = units.firstOrNull()
            if (firstOrNull != null) {
                return firstOrNull
            }
        }
        throw IOException("check parts upload return null units")
    }

    private fun assembleUploadParts(body: CompleteMultipartRequest): AssembleResult {
        return KIMRequestService.getInstance().uploadParts(body)
    }

    private fun requestUploadParts(mimeType: String): UploadToken {
        return KIMRequestService.getInstance().getChatInfo(mimeType)
    }

    private fun assembleParts(
        localId: String,
        uploadId: String,
        key: String,
        uploadParts: MutableList<UploadPart>,
        connectionCount: Int,
        storeInfo: StorageInfo?
    ): AssembleResult {
        WLog.infoFiltered(TAG, "req:$reqId all part uploaded, start assembledUploadParts")

        // Parts complete in any order, so a copy is sorted by number, and the etag array then
        // follows ascending part order.
        val copy = ArrayList(uploadParts)
        Collections.sort(copy) { o1, o2 -> o1.number.compareTo(o2.number) }
        if (uploadParts.size != connectionCount) {
            // 个数不对，回到请求key 继续开始上传
            if (uploadParts.size > connectionCount) {
                database.partsUploadDao.delete(localId)
            }
            WLog.infoFiltered(TAG, "req:$reqId assembledUploadParts part count $connectionCount, uploadParts size:${uploadParts.size}")
            throw IOException("uploadParts.size() != connectionCount")
        }

        val etags = ArrayList<String>()
        for (copy1 in copy) {
            // Surrounding quotes in the ETag header are stripped, so "\"abc\"" is sent as abc.
            etags.add(copy1.etag.replace("\"", ""))
        }

        val completeMultipartRequest = CompleteMultipartRequest(uploadId, etags.toTypedArray(), key)
        val result = try {
            assembleUploadParts(completeMultipartRequest)
        } catch (e: Exception) {
            if (e is CommonErrorException) {
                // A FileNotExist error means the remote multipart upload is gone, so both the
                // upload record and its part records are cleared in one transaction, forcing a
                // fresh start on retry.
                if (e.errorCode == "FileNotExist") {
                    database.runInTransaction {
                        database.partsUploadDao.delete(localId)
                        database.partRecordDao.deleteParts(localId)
                    }
                }
            }
            WLog.infoFiltered(TAG, "req:$reqId assemblyUploadParts failed:${e.message}")
            throw e
        }
        val ukey = result.ukey
        if (ukey.isNullOrEmpty()) {
            // A success response without a ukey is treated as a failure, and the commit below is
            // skipped.
            throw Exception("assemble parts result ukey is empty")
        }
        WLog.infoFiltered(TAG, "req:$reqId assemblyUploadParts success")
        storeInfo?.let { commitUpload(it) }
        return result
    }


    private fun emulateProgress(l: Long, millis: Long) {
        val r = Random()
        // Ten reports are made: step i reports l*s/100 with s = i*10+2+random(0..5). For l=1000,
        // i=3 and a random value of 4, s=36 and 360 is reported. The last step reports l with
        // done=true.
        for (i in 0 until 10) {
            val isEnd = i == 9
            val s = i * 10 + 2 + r.nextInt(6)
            val current = if (isEnd) l else l * s / 100
            notifier.onProgress(current, isEnd)
            try {
                // An interrupted sleep is swallowed; the cancel check after it still ends the
                // loop.
                Thread.sleep(millis)
            } catch (ignore: Exception) {
            }
            if (isCancelled) {
                WLog.infoFiltered(TAG, "emulate progress canceled~~")
                throw JobCanceled()
            }
        }
    }

    /**
     * Fire-and-forget: a commit failure is only logged and does not fail an upload that has
     * already succeeded.
     */
    private fun commitUpload(storage: StorageInfo) {
        KIMThreadManager
            .getInstance()
            .commitExecutor
            .execute {
                try {
                    KIMRequestService.getInstance().commitMime(
                        StorageRef(storage.sid, storage.store, storage.bucket, storage.key)
                    )
                    WLog.infoFiltered(TAG, "req:$reqId commit upload success")
                } catch (e: Exception) {
                    WLog.infoFiltered(TAG, "req:$reqId commit upload failed:${e.message}")
                }
            }
    }


    private fun doPartsUpload(file: File, l: Long): UploadResult {
        // upload() routes here only for files of at least 5 MiB, so every part is 5 MiB except a
        // shorter last one: 12 MiB gives 5, 5 and 2 MiB, three parts, while 10 MiB gives two
        // parts.
        val partSize = min(l, 1024 * 1024 * 5L)
        val partCount = (l / partSize + if (l % partSize != 0L) 1 else 0).toInt()
        WLog.infoFiltered(TAG, "req:$reqId file size:$l, do parts upload, part count:$partCount")
        val localUploadId = computeUploadId(file)
        WLog.infoFiltered(TAG, "req:$reqId local upload id:$localUploadId")
        var localInfo: PartsUploadRecord? = null
        // The server-side duplicate check runs only for sizes strictly between 5 MiB and 5 GiB; a
        // file of exactly 5 MiB skips it.
        if (l > 1024 * 1024 * 5L && l < 5 * 1024 * 1024 * 1024L) {
            WLog.infoFiltered(TAG, "req:$reqId file size:$l need check same file")
            val applyUploadInfo = checkUploaded(file, true)
            if (applyUploadInfo.uploadEntry != null) {
                // The server's key and upload_id are kept in localInfo and used only if no local
                // record exists below.
                val uploadId = applyUploadInfo.uploadEntry?.ext?.get("upload_id")
                val key = applyUploadInfo.storage?.key
                if (key.isNullOrEmpty() || uploadId.isNullOrEmpty()) {
                    throw IOException("req:$reqId apply parts file error uploadId:$uploadId, key:$key")
                }
                localInfo = PartsUploadRecord(
                    localUploadId, key, uploadId, null, 0, l, partCount, applyUploadInfo.storage
                )
            } else {
                val ukey = applyUploadInfo.ukey
                if (!ukey.isNullOrEmpty()) {
                    WLog.infoFiltered(TAG, "req:$reqId apply parts file found:$ukey ")
                    emulateProgress(l, 100)
                    return UploadResult(ukey)
                }
            }
        }

        // 尝试查询上传ID
        var existingInfo = database.partsUploadDao.query(localUploadId)

        if (existingInfo != null) {
            val savedParts = ArrayList<UploadPart>()
            existingInfo.parts?.let { savedParts.addAll(it) }
            // 所有分片都已上传，直接合成
            if (savedParts.isNotEmpty() && savedParts.size == partCount) {
                val result = assembleParts(
                    localUploadId,
                    existingInfo.uploadId,
                    existingInfo.key,
                    savedParts,
                    partCount,
                    existingInfo.storeInfo
                )
                return UploadResult(result.ukey)
            }
            WLog.infoFiltered(TAG, "req:$reqId found ${savedParts.map { it.number }} already completed")
        } else {
            // 都没找到，从云端查询key 和 uploadId
            if (localInfo != null) {
                existingInfo = localInfo
            } else {
                WLog.infoFiltered(TAG, "req:$reqId no check info, request new parts info")
                // Fallback path: a new key and uploadId are requested, and the record is stored
                // with no storeInfo, so no commit follows assembly.
                val chatInfo = requestUploadParts(mediaType2)
                val key = chatInfo.key
                val uploadId2 = chatInfo.uploadId
                if (key.isNullOrEmpty() || uploadId2.isNullOrEmpty()) {
                    throw IOException("request upload part data error uploadId:$uploadId2, key:$key")
                }
                existingInfo =
                    PartsUploadRecord(localUploadId, key, uploadId2, null, 0, l, partCount, null)
            }
            // Persisted before any part is sent, so an interrupted run finds this record next
            // time.
            database.partsUploadDao.insert(existingInfo)
        }

        val records = database.partRecordDao.queryParts(localUploadId)

        val partRecords = ArrayList<PartRecord>()
        if (records == null || records.isEmpty()) {
            var offset: Long = 0
            //本地没有分片记录，先生成分片
            for (i1 in 0 until partCount) {
                // Part numbers start at 1; the final part takes the remaining bytes, so for 12 MiB
                // the offsets are 0, 5 MiB and 10 MiB, and the last size is 2 MiB.
                val size = if (l - offset < partSize) file.length() - offset else partSize
                partRecords.add(PartRecord(localUploadId, i1 + 1, offset, 0, size))
                offset += partSize
            }
            WLog.infoFiltered(TAG, "req:$reqId generate new upload part record")
            database.partRecordDao.insertParts(partRecords)
        } else {
            partRecords.addAll(records)
            // uploadedSize is recomputed from the sizes of the saved parts, so resumed progress
            // starts from bytes already on the server.
            var uploaded: Long = 0
            if (existingInfo.parts != null) {
                for (p in existingInfo.parts!!) {
                    uploaded += p.size
                }
            }
            existingInfo.uploadedSize = uploaded
            WLog.infoFiltered(TAG, "req:$reqId found already uploaded ${existingInfo.uploadedSize}")
        }

        val uploadParts = ArrayList<MultipartUploadInfo.Part>(partRecords.size)
        for (pr in partRecords) {
            uploadParts.add(MultipartUploadInfo.Part(pr.partNumber, pr.size))
        }
        // 获取上传链接
        val tokens =
            requestPartsToken(MultipartUploadInfo(existingInfo.key, existingInfo.uploadId, uploadParts))
        val tits = tokens.tokens
        if (tits.isNullOrEmpty()) {
            throw Exception("parts token result empty!!")
        }
        if (tits.size != uploadParts.size) {
            throw Exception("parts token result not match part size!!")
        }

        // Copy-on-write because onPartCompleted runs concurrently on executor threads while this
        // list is iterated and persisted.
        val completedParts = CopyOnWriteArrayList<UploadPart>()
        if (existingInfo.parts != null) {
            completedParts.addAll(existingInfo.parts!!)
        }

        val al = AtomicLong(0)
        val partsUploadTasks = ArrayList<PartUploadTask>(partRecords.size)
        for (pr in partRecords) {
            // Parts already completed get no task; their tokens are simply unused.
            if (completedParts.any { it.number == pr.partNumber }) {
                continue
            }
            val token = tits.firstOrNull { x: UploadTokens.UploadToken -> x.number == pr.partNumber }
                ?: throw Exception("part number ${pr.partNumber} not find token")

            val listener: PartUploadTask.PartUploadListener = object : PartUploadTask.PartUploadListener {
                override fun onProgress(partNumber: Int, bytes: Long, done: Boolean) {
                    // Every part adds its reported value to one shared counter, and the total is
                    // offset by the bytes completed in earlier runs.
                    val progress = al.addAndGet(bytes) + existingInfo.uploadedSize
                    notifier.onProgress(progress, done)
                }

                override fun onPartCompleted(partNumber: Int, uploadPart: UploadPart) {
                    // Any entry with the same number is replaced, so a part uploaded twice never
                    // counts twice toward the assembly count.
                    completedParts.removeAll { up: UploadPart -> up.number == uploadPart.number }
                    completedParts.add(uploadPart)
                    WLog.infoFiltered(TAG, "req:$reqId update complete parts:${completedParts.map { it.number }}")
                    // The part flag and the full completed list are written together, so a crash
                    // after a part finishes still leaves it recorded.
                    database.runInTransaction {
                        database.partRecordDao.markUploaded(localUploadId, uploadPart.number)
                        database.partsUploadDao.updateParts(localUploadId, completedParts)
                    }
                }
            }
            val ppt = PartUploadTask(
                reqId, file, token, pr.offset, pr.size, pr.partNumber, listener,
            )
            partsUploadTasks.add(ppt)
        }
        partTasks = partsUploadTasks
        // 开始上传
        val futures = uploadExecutor.invokeAll(partsUploadTasks)
        try {
            for (future in futures) {
                future.get()
            }
        } catch (e: Exception) {
            if (isCancelled) {
                throw JobCanceled()
            }
            throw JobError.networkError()
        }
        // 合成分片信息
        val result = assembleParts(
            localUploadId,
            existingInfo.uploadId,
            existingInfo.key,
            completedParts,
            partCount,
            existingInfo.storeInfo
        )
        return UploadResult(result.ukey)
    }

    private fun computeUploadId(file: File): String {
        val path = file.absolutePath
        val size = file.length()
        // The same message, path and size always give the same id; content changed at the same
        // size would reuse the old record.
        return Md5Utils.md5("${msgId}_${path}_${size}")
    }

    /**
     * Callable that PUTs one byte range of the file to its token's URL and returns the part
     * number, the server ETag and the size.
     */
    class PartUploadTask(
        val reqId: String,
        val file: File,
        val token: UploadTokens.UploadToken,
        val offset: Long,
        val size: Long,
        val partNumber: Int,
        val listener: PartUploadListener
    ) : Callable<UploadPart> {

        /**
         * Volatile because cancel() writes it from another thread while the worker and its
         * progress callback read it.
         */
        @Volatile
        var isCanceled: Boolean = false

        @Throws(Exception::class)
        override fun call(): UploadPart {
            // This check only stops tasks that have not started; a running task stops through its
            // progress callback.
            if (isCanceled) {
                throw JobCanceled()
            }
            WLog.infoFiltered(TAG, "req:$reqId, start upload part:$partNumber")
            upload().use { response ->
                if (!response.isSuccessful) {
                    WLog.infoFiltered(TAG, "req:$reqId, upload part:$partNumber failed~~")
                    throw IOException("part upload failed status code: ${response.code}")
                }
                // The ETag is required, because assembly sends the ETags in part order.
                val etag = response.header("etag")
                WLog.infoFiltered(TAG, "req:$reqId, upload part:$partNumber success~~")
                if (etag.isNullOrEmpty()) {
                    throw IOException("part upload response etag is null or empty")
                }
                val uploadPart = UploadPart(partNumber, etag, size)
                // The listener records the part before returning, because the caller ignores the
                // future's value and reads the completed list instead.
                listener.onPartCompleted(partNumber, uploadPart)
                return uploadPart
            }
        }


        private fun upload(): Response {
            // The stream is limited to size bytes starting at offset, so each task sends only its
            // own slice of the file.
            val stream = RangeInputStream(
                ResettableFileInputStream(file), offset, size, true
            )
            val requestBuilder = Request.Builder().url(token.url)
            for (entry in token.headers.entries) {
                requestBuilder.addHeader(entry.key, entry.value)
            }
            var call: Call? = null
            val progressListener: ProgressListener = object : ProgressListener {
                override fun onProgress(current: Long, total: Long, done: Boolean) {
                    listener.onProgress(partNumber, current, done)
                    if (isCanceled) {
                        // call is assigned before execute(), so the body's progress callbacks can
                        // see it and cancel the request mid-transfer.
                        if (null != call && !call!!.isCanceled()) {
                            call?.cancel()
                        }
                    }
                }
            }
            // The declared length is size, matching the bytes the range stream yields.
            requestBuilder.put(PutRequestBody(null, stream, size, progressListener))
            val request = requestBuilder.build()
            call = HttpClientHelper.getInstance().client.newCall(request)
            return call.execute()
        }

        interface PartUploadListener {
            fun onProgress(partNumber: Int, bytes: Long, done: Boolean)
            fun onPartCompleted(partNumber: Int, uploadPart: UploadPart)
        }
    }

    override fun cancel() {
        super.cancel()
        // Part calls are not cancelled directly here; each running task aborts at its next
        // progress callback, and only the full-upload call is cancelled at once.
        partTasks?.forEach { p -> p.isCanceled = true }
        call?.cancel()
    }
}
