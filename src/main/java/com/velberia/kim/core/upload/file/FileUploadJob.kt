/*
 * Uploads a file in two blocking steps on the calling thread. First it asks EventSyncManager for
 * upload locations through a callback and waits on a latch for the reply. Then it sends the file
 * to the first store unit with an OkHttp Call executed synchronously, and returns that unit's
 * store key. Cancellation sets the base flag and cancels the active call, both from cancel() and
 * from the progress callback. Once the flag is set, any failure is reported as JobCanceled instead
 * of a network error.
 */
package com.velberia.kim.core.upload.file

import com.velberia.kim.core.net.progress.ProgressListener
import com.velberia.kim.core.chat.dto.UploadUrlResponse
import com.velberia.kim.core.event.EventSyncManager
import com.velberia.kim.core.event.EventSyncManager.QuickReplyResultListener
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.jobs.error.JobError
import com.velberia.kim.core.upload.AbstractUploadJob
import com.velberia.kim.core.upload.UploadResult
import com.velberia.kim.core.upload.Uploader
import com.norvavio.woa.lib.jobmanager.JobCanceled
import com.norvavio.woa.lib.wlog.WLog
import java.io.File
import java.util.concurrent.CountDownLatch
import okhttp3.Call

class FileUploadJob(msgId: String,
                    reqId: String,
                    mediaType: String,
                    notifier: Uploader.ProgressListener) : AbstractUploadJob(msgId, reqId, mediaType, notifier) {

    /**
     * Volatile, because cancel() and the progress callback read it from threads other than the one
     * that assigns it.
     */
    @Volatile
    private var activeCall: Call? = null

    override fun upload(file: File): UploadResult {
        val size = file.length()
        WLog.infoFiltered(TAG, "req:$reqId file size:$size")
        // Holders filled by the callback before the latch is released
        val latch = CountDownLatch(1)
        val result = arrayOfNulls<UploadUrlResponse>(1)
        val error = arrayOfNulls<CommonError>(1)
        EventSyncManager.instance().requestUploadUrl(size.toInt(), mediaType, ResultCallback(result, latch, error))
        // await has no timeout; it returns only after onResult or onError counts down.
        latch.await()
        // A reported error is checked before the response, so an error always wins.
        val commonError = error[0]
        if (null != commonError) {
            throw JobError.fromErrorInfo(commonError)
        }
        // No error and no response both lead to storeUnitError.
        val uploadUrlResponse = result[0]
                ?: throw JobError.storeUnitError()
        val storeUnits = uploadUrlResponse.storeUnits
        if (storeUnits.isNullOrEmpty()) {
            WLog.infoFiltered(TAG, "onRun FetchUploadUrlJob error, can't find StoreUnits")
            throw JobError.storeUnitError()
        }
        // Only the first store unit is used, even when the server returns several.
        val storeUnit = storeUnits[0]

        try {
            activeCall = EventSyncManager.instance().uploadFile(storeUnit, file,
                    object: ProgressListener{
                        override fun onProgress(written: Long, total: Long, isTotal: Boolean) {
                            // Reports the total once isTotal is true, otherwise the bytes written
                            // so far, e.g. 4096 of 10000 reports 4096.
                            notifier.onProgress(if (isTotal) total else written, isTotal)
                            // Polling the flag here lets a cancel that arrived before activeCall
                            // was assigned still abort the transfer at the next progress tick.
                            if (isCancelled) {
                                if (activeCall != null && !activeCall!!.isCanceled()) {
                                    activeCall?.cancel()
                                }
                            }
                        }
                    })

            // execute blocks this thread until the response arrives, and use closes the response
            // on every path.
            activeCall!!.execute().use { response ->
            if (response.isSuccessful) {
                WLog.infoFiltered(TAG, "onRun response success:")
                return UploadResult(storeUnit.storeKey)
            } else {
                // A non-success response after cancel counts as a cancellation, not a network
                // failure.
                if (isCancelled) {
                    WLog.infoFiltered(TAG, "onRun canceled~")
                    throw JobCanceled()
                } else {
                    WLog.infoFiltered(TAG, "onRun response error")
                    throw JobError.networkError()
                }
            }
            }
        } catch (e: Exception) {
            // Exceptions from starting or executing the call end here, e.g. an IOException thrown
            // because the call was cancelled becomes JobCanceled.
            if (isCancelled) {
                WLog.infoFiltered(TAG, "onRun canceled~")
                throw JobCanceled()
            } else {
                WLog.infoFiltered(TAG, "onRun exception:" + e.message)
                throw JobError.networkError()
            }
        }
    }

    override fun cancel() {
        // The flag is set before the call is cancelled, so the catch block above sees isCancelled
        // as true when the cancelled call throws.
        super.cancel()
        if (activeCall != null && !activeCall!!.isCanceled()) {
            activeCall?.cancel()
        }
    }

    /**
     * Bridges the listener to the latch: each callback writes its holder before countDown, so the
     * waiting thread reads the filled slot after await returns.
     */
    private class ResultCallback(private val responseHolder: Array<UploadUrlResponse?>,
                                 private val latch: CountDownLatch,
                                 private val errorHolder: Array<CommonError?>) : QuickReplyResultListener<UploadUrlResponse> {
        override fun onResult(result: UploadUrlResponse) {
            responseHolder[0] = result
            latch.countDown()
        }

        override fun onError(error: CommonError) {
            WLog.infoFiltered(TAG, "onError:$error")
            errorHolder[0] = error
            latch.countDown()
        }
    }

    companion object {
        private const val TAG = "KIMCoreUploader"
    }
}
