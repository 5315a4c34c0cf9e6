/*
 * Converts a batch of ChatModel results into chat objects with MessageModelConvertUtil.createChat,
 * sorts them, and passes the list to an optional IResultCallback. Errors are converted with
 * ErrorCode.create and logged.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.api.utils.MessageModelConvertUtil
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatModel
import com.norvavio.woa.lib.wlog.WLog
import java.util.Collections

class GetBatchChatCallback(private val callback: IResultCallback?) :
    ResultCallback<List<ChatModel>> {
    override fun onSuccess(result: List<ChatModel>) {
        WLog.infoFiltered("KIMCoreClient", "getBatchChat onSuccess Thread:" + Thread.currentThread())
        // Collections.sort orders the list returned by createChat in place, by the natural
        // ordering of its elements, before it is delivered. The list must therefore be mutable and
        // its elements Comparable, or the sort throws.
        callback?.onSuccess(MessageModelConvertUtil.createChat(result).apply {
            Collections.sort(this)
        })
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getBatchChat onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
