/*
 * Adapts a repository Boolean result callback to the public IResultCallback, passing the value
 * through unchanged and converting a CommonError with ErrorCode.create; if the target callback is
 * null, both methods do nothing.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError

internal class BooleanResultCallback2(private val resultCallback: IResultCallback?) : RepositoryCallbacks.ResultCallback<Boolean> {

    override fun onSuccess(value: Boolean) {
        resultCallback?.onSuccess(value)
    }

    override fun onError(errorCode: CommonError) {
        resultCallback?.onError(ErrorCode.create(errorCode))
    }
}
