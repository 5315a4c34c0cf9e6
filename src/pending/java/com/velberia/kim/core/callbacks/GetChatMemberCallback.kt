/*
 * Delivers a chat's member list. The ConversationInfo list is converted through
 * KIMCoreChatMember.create and the result goes to an optional IResultCallback, while a CommonError
 * is mapped with ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChatMember
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ConversationInfo
import com.norvavio.woa.lib.wlog.WLog

class GetChatMemberCallback(private val callback: IResultCallback?) :
    ResultCallback<List<ConversationInfo>> {
    override fun onSuccess(result: List<ConversationInfo>) {
        // The size is logged before conversion, so the count in the log is the number of
        // ConversationInfo entries received.
        WLog.infoFiltered(
            "KIMCoreClient",
            "getChatMember onSuccess size:" + result.size + " Thread:" + Thread.currentThread()
        )
        callback?.onSuccess(KIMCoreChatMember.create(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getChatMember onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
