/*
 * Adapts the repository's progress listener for a media upload to an optional
 * IMediaUploadCallback, forwarding cancel, error, progress and completion events one to one. Every
 * event except progress is logged, and errors pass through ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IMediaUploadCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

internal class UploadMediaCallback(private val callback: IMediaUploadCallback?) : RepositoryCallbacks.ProgressListener {

    override fun onCanceled() {
        WLog.infoFiltered("KIMCoreClient", "uploadMedia onCanceled")
        callback?.onCanceled()
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "uploadMedia onError")
        callback?.onError(ErrorCode.create(errorCode))
    }

    override fun onProgress(progress: Int) {
        // Progress is forwarded without logging and without any range check, as whatever Int the
        // repository reports.
        callback?.onProgress(progress)
    }

    override fun onSuss(store: String, storeKey: String) {
        WLog.infoFiltered("KIMCoreClient", "uploadMedia onSuss")
        // The store and storeKey are handed on unchanged and are not included in the log line.
        callback?.onSuss(store, storeKey)
    }
}
