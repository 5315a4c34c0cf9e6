/*
 * Wraps a ChatNoticesResult as a KIMCoreChatNotices for an optional IResultCallback and turns a
 * CommonError into an ErrorCode through ErrorCode.create. Both paths log under the KIMCoreClient
 * tag, and the success log includes the current thread.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChatNotices
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatNoticesResult
import com.norvavio.woa.lib.wlog.WLog

class FindChatNoticesCallback(private val callback: IResultCallback?) :
    ResultCallback<ChatNoticesResult> {
    override fun onSuccess(result: ChatNoticesResult) {
        WLog.infoFiltered("KIMCoreClient", "findChatNotices onSuccess Thread:" + Thread.currentThread())
        // A new wrapper is built on each call. A null callback still logs but delivers nothing.
        callback?.onSuccess(KIMCoreChatNotices(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "findChatNotices onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
