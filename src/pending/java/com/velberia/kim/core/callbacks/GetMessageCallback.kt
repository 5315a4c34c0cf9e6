/*
 * Converts a fetched ChatMessage2 into a KIMCoreMessage before delivering it to an optional
 * IResultCallback. It logs the delivering thread on success and the CommonError on failure, which
 * reaches the caller as an ErrorCode.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatMessage2
import com.norvavio.woa.lib.wlog.WLog

internal class GetMessageCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<ChatMessage2> {

    /**
     * With a null callback, both paths only write their log line and nothing else sees the result.
     */
    override fun onSuccess(result: ChatMessage2) {
        WLog.infoFiltered("KIMCoreClient", "getMessage onSuccess Thread:${Thread.currentThread()}")
        callback?.onSuccess(KIMCoreMessage(result))
    }


    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getMessage onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
