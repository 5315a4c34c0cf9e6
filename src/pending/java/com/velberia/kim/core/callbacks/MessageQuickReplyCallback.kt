/*
 * Forwards the outcome of a quick-reply request from the event sync layer to an optional
 * IResultCallback. The Result object is passed on unchanged, and any CommonError is converted with
 * ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreQuickReplyRequest
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.event.EventSyncManager
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

internal class MessageQuickReplyCallback(private val callback: IResultCallback?) : EventSyncManager.QuickReplyResultListener<KIMCoreQuickReplyRequest.Result> {

    override fun onResult(result: KIMCoreQuickReplyRequest.Result) {
        // The whole Result is interpolated into the message, so its toString output ends up in the
        // log.
        WLog.infoFiltered("KIMCoreClient", "messageQuickReply success $result Thread:${Thread.currentThread()}")
        callback?.onSuccess(result)
    }

    override fun onError(error: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "messageQuickReply error $error")
        callback?.onError(ErrorCode.create(error))
    }
}
