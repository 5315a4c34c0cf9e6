/*
 * Relays the outcome of a set-box-props repository call to a public IResultCallback, logging it
 * under the KIMCoreClient tag first. No state is held besides the optional callback, so a null
 * callback leaves both outcomes only logged.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

/**
 * Forwards the Boolean unchanged, so false still reaches onSuccess. Only a CommonError triggers
 * onError.
 */
internal class SetBoxPropsCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<Boolean> {
    override fun onSuccess(value: Boolean) {
        // The thread is logged because the callback runs on that same thread.
        WLog.infoFiltered("KIMCoreClient", "setBoxProps onSuccess Thread:${Thread.currentThread()}")
        callback?.onSuccess(value)
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "setBoxProps onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
