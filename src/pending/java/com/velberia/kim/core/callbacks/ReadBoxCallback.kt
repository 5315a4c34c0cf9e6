/*
 * Forwards the Boolean result of a readBox repository call to an optional IResultCallback. Each
 * outcome is logged, and a CommonError is converted into an ErrorCode for the caller.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

internal class ReadBoxCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<Boolean> {

    override fun onSuccess(value: Boolean) {
        WLog.infoFiltered("KIMCoreClient", "readBox onSuccess")
        // The Boolean is passed through as received, so a false result still arrives via
        // onSuccess.
        callback?.onSuccess(value)
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "readBox onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
