/*
 * Converts a list of ConversationInfo member records into KIMCoreChatMember objects with
 * KIMCoreChatMember.create and passes them to an optional IResultCallback. A CommonError is
 * converted with ErrorCode.create. The behaviour matches GetChatMemberPageCallback; only the log
 * text differs.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChatMember
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ConversationInfo
import com.norvavio.woa.lib.wlog.WLog

class GetChatDisableMemberCallback(private val callback: IResultCallback?) :
    ResultCallback<List<ConversationInfo>> {
    override fun onSuccess(result: List<ConversationInfo>) {
        WLog.infoFiltered(
            "KIMCoreClient",
            "getChatDisableMember page onSuccess Thread:" + Thread.currentThread()
        )
        // An empty list is passed to create as it is, with no separate empty case.
        callback?.onSuccess(KIMCoreChatMember.create(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getChatDisableMember page onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
