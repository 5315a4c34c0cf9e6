/*
 * Relays a repository draft lookup to an optional IResultCallback and logs the outcome. The caller
 * only ever gets onSuccess, carrying either the stored draft or an empty string.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

internal class GetDraftCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<String?> {

    override fun onSuccess(value: String?) {
        WLog.infoFiltered("KIMCoreClient", "getDraft onSuccess Thread:${Thread.currentThread()}")
        // A null draft is passed on as null, while the error path substitutes an empty string
        // instead.
        callback?.onSuccess(value)
    }

    // A failed draft lookup is reported as an empty draft
    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getDraft onError:$errorCode")
        callback?.onSuccess("")
    }
}
