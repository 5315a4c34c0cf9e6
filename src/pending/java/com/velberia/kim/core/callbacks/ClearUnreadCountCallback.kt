/*
 * Passes the Boolean result of clearing a chat's unread count to an optional IResultCallback and
 * converts a CommonError with ErrorCode.create. Both outcomes are logged under the KIMCoreClient
 * tag.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

class ClearUnreadCountCallback(private val callback: IResultCallback?) :
    ResultCallback<Boolean> {
    override fun onSuccess(result: Boolean) {
        notifySuccess(result)
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "clearChatUnreadCountBy onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }

    fun notifySuccess(result: Boolean) {
        // onSuccess also ends here, so the thread that delivers the result is logged on both
        // routes into this method.
        WLog.infoFiltered("KIMCoreClient", "clearChatUnreadCountBy onSuccess Thread:" + Thread.currentThread())
        callback?.onSuccess(result)
    }
}
