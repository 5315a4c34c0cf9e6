/*
 * Reports a chat lookup that may find nothing. A found ChatModel is wrapped as KIMCoreChat, and a
 * CommonError becomes an ErrorCode through ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChat
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatModel
import com.norvavio.woa.lib.wlog.WLog

class FindP2PChatCallback(private val callback: IResultCallback?) :
    ResultCallback<ChatModel?> {
    override fun onSuccess(result: ChatModel?) {
        WLog.infoFiltered(
            "KIMCoreClient",
            "findP2PChat success find:" + (result != null) + " Thread:" + Thread.currentThread()
        )
        // A missing chat still counts as success: the callback receives null rather than an error,
        // and the log shows find:false.
        callback?.onSuccess(result?.let {
            KIMCoreChat(it)
        })
    }

    override fun onError(errorCode: CommonError) {
        callback?.onError(ErrorCode.create(errorCode))
    }
}
