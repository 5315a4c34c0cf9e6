/*
 * Relays the Boolean result of a card message action update to an optional IResultCallback. On
 * success it logs the value with the delivering thread; on failure it logs the CommonError.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

internal class UpdateCardMessageActionCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<Boolean> {

    override fun onSuccess(value: Boolean) {
        WLog.infoFiltered("KIMCoreClient", "updateCardMessageAction success re $value Thread:${Thread.currentThread()}")
        callback?.onSuccess(value)
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "updateCardMessageAction error re $errorCode")
        // A failure reaches the caller only through onError, with the converted ErrorCode.
        callback?.onError(ErrorCode.create(errorCode))
    }
}
