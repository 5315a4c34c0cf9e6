/*
 * Wraps the current user's ConversationInfo for a chat in a KIMCoreChatMember for an optional
 * IResultCallback, giving the same result type that RoleInChatLocalLoadTask builds from the
 * database. Errors are mapped with ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChatMember
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ConversationInfo
import com.norvavio.woa.lib.wlog.WLog

/**
 * Desc: 当前用户在该会话中的权限返回
 */
class RoleInChatCallback(private val callback: IResultCallback?) :
    ResultCallback<ConversationInfo> {
    override fun onSuccess(result: ConversationInfo) {
        WLog.infoFiltered("KIMCoreClient", "getRoleInChat onSuccess Thread:" + Thread.currentThread())
        // The result type is non-null, so every success reaches the callback as a member and never
        // as null.
        callback?.onSuccess(KIMCoreChatMember(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getRoleInChat onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
