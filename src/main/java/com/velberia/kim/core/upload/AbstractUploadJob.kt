/*
 * Base for upload jobs that carry the message and request ids, the media type and a progress
 * listener, plus a cancel flag that subclasses poll while uploading.
 */
package com.velberia.kim.core.upload

abstract class AbstractUploadJob(val msgId: String,
                        val reqId: String,
                        val mediaType: String,
                        val notifier: Uploader.ProgressListener) : Uploader {

    /**
     * Volatile, so a cancel from another thread is seen by the uploading thread.
     */
    @Volatile private var cancelled: Boolean = false

    val isCancelled: Boolean
        get() = cancelled

    open fun cancel() {
        cancelled = true
    }
}
