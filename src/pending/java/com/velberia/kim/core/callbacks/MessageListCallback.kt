/*
 * Passes loaded ChatMessage2 results on as KIMCoreMessage objects, and passes CommonError on as
 * ErrorCode. It logs the result size and the thread first.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.api.utils.MessageModelConvertUtil
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatMessage2
import com.norvavio.woa.lib.wlog.WLog

class MessageListCallback(private val callback: IResultCallback<List<KIMCoreMessage>>?) :
    ResultCallback<List<ChatMessage2>> {
    override fun onSuccess(result: List<ChatMessage2>) {
        WLog.i("KIMCoreClient", "getMessages onSuccess size:${result.size} Thread:${Thread.currentThread()}")
        // No sorting is done, so messages keep the order in which the loader returned them.
        // Conversion is skipped when the callback is null.
        callback?.onSuccess(MessageModelConvertUtil.create(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.i("KIMCoreClient", "getMessages onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
