/*
 * Wraps a non-null ChatModel in KIMCoreChat for an optional IResultCallback and converts any
 * CommonError with ErrorCode.create. Each outcome is logged under the KIMCoreClient tag, and the
 * success log includes the current thread.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChat
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatModel
import com.norvavio.woa.lib.wlog.WLog

class GetChatCallback(private val callback: IResultCallback?) :
    ResultCallback<ChatModel> {
    override fun onSuccess(result: ChatModel) {
        WLog.infoFiltered("KIMCoreClient", "getChat onSuccess Thread:" + Thread.currentThread())
        // The result type is non-null, so there is no empty-chat case here, unlike in
        // FindP2PChatCallback.
        callback?.onSuccess(KIMCoreChat(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getChat onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
