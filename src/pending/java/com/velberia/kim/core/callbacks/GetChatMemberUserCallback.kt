/*
 * Resolves a single member record. A ConversationInfo is wrapped in KIMCoreChatMember, while both
 * a CommonError and a null result reach the callback as errors.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChatMember
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ConversationInfo
import com.norvavio.woa.lib.wlog.WLog

class GetChatMemberUserCallback(private val callback: IResultCallback?) :
    ResultCallback<ConversationInfo?> {
    override fun onSuccess(result: ConversationInfo?) {
        WLog.infoFiltered(
            "KIMCoreClient",
            "getChatMember user onSuccess Thread:" + Thread.currentThread()
        )
        // A null result is treated as a failure: the callback receives ErrorCode("Unknown")
        // instead of onSuccess(null), so this path never delivers a null member.
        if (result == null) {
            callback?.onError(ErrorCode("Unknown"))
        } else {
            callback?.onSuccess(KIMCoreChatMember(result))
        }
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getChatMember user onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
