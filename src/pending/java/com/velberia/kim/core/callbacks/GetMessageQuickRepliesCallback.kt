/*
 * Bridges the event sync layer's quick-reply listener to an optional IResultCallback for paged
 * quick-reply lookups. It forwards the PageResult object as is and converts a CommonError with
 * ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreQuickReplyRequest
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.event.EventSyncManager
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

/**
 * Unlike the other adapters here, the wrapped callback is a public property, so code holding this
 * listener can read it.
 */
internal class GetMessageQuickRepliesCallback(val callback: IResultCallback?) : EventSyncManager.QuickReplyResultListener<KIMCoreQuickReplyRequest.PageResult> {
    override fun onResult(result: KIMCoreQuickReplyRequest.PageResult) {
        WLog.infoFiltered("KIMCoreClient", "getMessageQuickReplies success Thread:${Thread.currentThread()}")
        callback?.onSuccess(result)
    }

    override fun onError(error: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getMessageQuickReplies error $error")
        callback?.onError(ErrorCode.create(error))
    }
}
