/*
 * Passes a Boolean ResultCallback result to an optional IResultCallback: a success value goes
 * through unchanged, and a CommonError is converted with ErrorCode.create. A null callback turns
 * both paths into no-ops.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError

class BooleanResultCallback(private val callback: IResultCallback?) :
    ResultCallback<Boolean> {
    override fun onSuccess(result: Boolean) {
        notifySuccess(result)
    }

    override fun onError(errorCode: CommonError) {
        callback?.onError(ErrorCode.create(errorCode))
    }

    fun notifySuccess(result: Boolean) {
        callback?.onSuccess(result)
    }
}
