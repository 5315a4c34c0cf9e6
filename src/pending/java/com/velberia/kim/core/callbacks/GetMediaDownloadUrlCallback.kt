/*
 * Passes a media download URL string from the repository to an optional IResultCallback. Success
 * is logged without the URL; errors are logged with the CommonError, which is converted through
 * ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

internal class GetMediaDownloadUrlCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<String> {

    override fun onSuccess(result: String) {
        // Only the event is logged here; the URL itself is never written to the log.
        WLog.infoFiltered("KIMCoreClient", "getMediaDownloadUrl onSuccess")
        callback?.onSuccess(result)
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getMediaDownloadUrl onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
