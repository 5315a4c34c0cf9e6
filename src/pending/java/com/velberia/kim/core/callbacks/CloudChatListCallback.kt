/*
 * Converts one page of cloud chats into a KIMCoreChats result. The chats are sorted by their
 * natural ordering. The page's hasStickied flag and nextOffset are carried over, so the caller can
 * request the next page.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChats
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.api.utils.MessageModelConvertUtil
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.CloudChatPage
import com.norvavio.woa.lib.wlog.WLog
import java.util.Collections

class CloudChatListCallback(private val callback: IResultCallback<KIMCoreChats>?) :
    ResultCallback<CloudChatPage> {
    override fun onSuccess(result: CloudChatPage) {
        WLog.i("KIMCoreClient", "getChatListFromCloud onSuccess Thread:${Thread.currentThread()}")
        if (callback != null) {
            // Only chatList is converted; the paging fields are copied as they are.
            val list = MessageModelConvertUtil.createChat(result.chatList)
            Collections.sort(list)
            val kimCoreChats = KIMCoreChats()
            kimCoreChats.kimCoreChatList = list
            kimCoreChats.hasStickied = result.hasStickied
            // The caller passes nextOffset back to fetch the following page.
            kimCoreChats.nextOffset = result.nextOffset
            callback.onSuccess(kimCoreChats)
        }
    }

    /**
     * Unlike the other list callbacks, errors here are not logged before being forwarded.
     */
    override fun onError(errorCode: CommonError) {
        if (callback != null) {
            callback.onError(ErrorCode.create(errorCode))
        }
    }
}
