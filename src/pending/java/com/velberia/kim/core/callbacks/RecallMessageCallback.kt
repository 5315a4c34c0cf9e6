/*
 * Bridges the repository's recall-message outcome to a public IResultCallback, logging each
 * outcome under the KIMCoreClient tag before handing it on. A CommonError reaches the caller as an
 * ErrorCode, and with a null callback both outcomes are only logged.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatMessage2
import com.norvavio.woa.lib.wlog.WLog

internal class RecallMessageCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<ChatMessage2> {

    override fun onSuccess(result: ChatMessage2) {
        // Unlike the error path, success logs no details of the recalled message.
        WLog.infoFiltered("KIMCoreClient", "recallMessage onSuccess")
        // On success the callback receives the message returned by the repository, wrapped in
        // KIMCoreMessage, not a Boolean.
        callback?.onSuccess(KIMCoreMessage(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "recallMessage onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
