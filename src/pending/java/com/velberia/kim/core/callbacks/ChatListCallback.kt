/*
 * Converts a loaded list of ChatModel into KIMCoreChat objects. It sorts them by KIMCoreChat's
 * natural ordering in place and passes the list to the caller. Errors become ErrorCode. Both paths
 * do nothing beyond logging when the callback is null.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChat
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.api.utils.MessageModelConvertUtil
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatModel
import com.norvavio.woa.lib.wlog.WLog
import java.util.Collections

class ChatListCallback(private val callback: IResultCallback<List<KIMCoreChat>>?) :
    ResultCallback<List<ChatModel>> {
    override fun onSuccess(result: List<ChatModel>) {
        WLog.i("KIMCoreClient", "getChatList onSuccess Thread:${Thread.currentThread()}")
        if (callback != null) {
            val list = MessageModelConvertUtil.createChat(result)
            // The list returned by createChat must be mutable, because the sort works in place.
            Collections.sort(list)
            callback.onSuccess(list)
        }
    }

    override fun onError(errorCode: CommonError) {
        WLog.i("KIMCoreClient", "getChatList onError:$errorCode")
        if (callback != null) {
            callback.onError(ErrorCode.create(errorCode))
        }
    }
}
