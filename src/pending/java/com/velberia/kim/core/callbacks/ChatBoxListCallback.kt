/*
 * Converts a loaded chat list into public KIMCoreChat objects and groups them into a map keyed by
 * boxType. Each group is sorted before the map goes to the caller. When the callback is null, the
 * conversion is skipped entirely.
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
import java.util.HashMap

class ChatBoxListCallback(private val callback: IResultCallback<Map<Int, List<KIMCoreChat>>>?) :
    ResultCallback<List<ChatModel>> {
    override fun onSuccess(result: List<ChatModel>) {
        WLog.i("KIMCoreClient", "getBoxList onSuccess Thread:${Thread.currentThread()}")
        if (callback != null) {
            val list = MessageModelConvertUtil.createChat(result)
            val resultMap = HashMap<Int, MutableList<KIMCoreChat>>()
            val size = list.size
            for (index in 0 until size) {
                // createChat may yield null entries; these are dropped rather than grouped.
                val chat = list[index] ?: continue
                val boxType = chat.boxType
                // The first chat of a box type creates its list. For example, types 1, 2, 1 give
                // {1: [a, c], 2: [b]}, with insertion order kept until the sort.
                if (resultMap.containsKey(boxType)) {
                    resultMap[boxType]!!.add(chat)
                } else {
                    val chatList: MutableList<KIMCoreChat> = arrayListOf(chat)
                    resultMap[boxType] = chatList
                }
            }
            // 对每个 Box Type 的会话进行排序
            for (boxType in resultMap.keys) {
                // The order comes from KIMCoreChat's own natural ordering, the same order used by
                // the flat chat list callbacks.
                Collections.sort(resultMap[boxType])
            }
            callback.onSuccess(resultMap)
        }
    }

    /**
     * The log tag says getChatList even though this callback serves the box list.
     */
    override fun onError(errorCode: CommonError) {
        WLog.i("KIMCoreClient", "getChatList onError:$errorCode")
        if (callback != null) {
            callback.onError(ErrorCode.create(errorCode))
        }
    }
}
