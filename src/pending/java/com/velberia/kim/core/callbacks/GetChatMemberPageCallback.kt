/*
 * Passes one page of member records to an optional IResultCallback after converting the
 * ConversationInfo list with KIMCoreChatMember.create. Errors are mapped with ErrorCode.create,
 * and both outcomes are logged under the KIMCoreClient tag.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChatMember
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ConversationInfo
import com.norvavio.woa.lib.wlog.WLog

class GetChatMemberPageCallback(private val callback: IResultCallback?) :
    ResultCallback<List<ConversationInfo>> {
    override fun onSuccess(result: List<ConversationInfo>) {
        WLog.infoFiltered("KIMCoreClient", "getChatMember page onSuccess Thread:" + Thread.currentThread())
        // No paging state is kept here; each call converts and forwards only the list it is given.
        callback?.onSuccess(KIMCoreChatMember.create(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getChatMember page onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
