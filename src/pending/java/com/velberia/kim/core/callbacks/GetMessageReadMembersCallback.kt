/*
 * Turns the repository's MessageReadStatusData into a KIMCoreMessage.KIMCoreMessageReadStatus for
 * an optional IResultCallback. The read and unread counts and member lists are copied field by
 * field in constructor order.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.MessageReadStatusData
import com.norvavio.woa.lib.wlog.WLog

internal class GetMessageReadMembersCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<MessageReadStatusData> {

    override fun onSuccess(result: MessageReadStatusData) {
        WLog.infoFiltered("KIMCoreClient", "getMessageReadMembers success Thread:${Thread.currentThread()}")
        // Read comes before unread for both the counts and the member lists; reordering these
        // arguments would change which members the caller believes have read the message.
        callback?.onSuccess(KIMCoreMessage.KIMCoreMessageReadStatus(result.readCount, result.unreadCount, result.readMembers, result.unreadMembers))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getMessageReadMembers error $errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
