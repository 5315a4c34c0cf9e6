/*
 * Converts a list of BoxSnapshot results into KIMCoreBox objects with a single KIMCoreBox.create
 * call and hands them to an optional IResultCallback. A CommonError is converted with
 * ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreBox
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.BoxSnapshot
import com.norvavio.woa.lib.wlog.WLog

class GetBoxListCallback(private val callback: IResultCallback?) :
    ResultCallback<List<BoxSnapshot>> {
    override fun onSuccess(result: List<BoxSnapshot>) {
        WLog.infoFiltered("KIMCoreClient", "getBoxList onSuccess Thread:" + Thread.currentThread())
        callback?.onSuccess(KIMCoreBox.create(result))
    }

    override fun onError(errorCode: CommonError) {
        // The error log carries no error details; the converted ErrorCode goes only to the
        // callback.
        WLog.infoFiltered("KIMCoreClient", "getBoxList onError")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
