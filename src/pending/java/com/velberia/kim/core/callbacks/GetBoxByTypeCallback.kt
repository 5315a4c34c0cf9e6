/*
 * Reports the result of fetching a single box by type. A BoxSnapshot is wrapped in KIMCoreBox, and
 * a CommonError becomes an ErrorCode through ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreBox
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.BoxSnapshot
import com.norvavio.woa.lib.wlog.WLog

class GetBoxByTypeCallback(private val callback: IResultCallback?) :
    ResultCallback<BoxSnapshot?> {
    override fun onSuccess(result: BoxSnapshot?) {
        WLog.infoFiltered("KIMCoreClient", "getBoxByType onSuccess Thread:" + Thread.currentThread())
        // A null snapshot is passed on as a null success, not as an error.
        callback?.onSuccess(result?.let {
            KIMCoreBox(it)
        })
    }

    override fun onError(errorCode: CommonError) {
        // The error log leaves out the error value, which only the callback receives.
        WLog.infoFiltered("KIMCoreClient", "getBoxByType onError")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
