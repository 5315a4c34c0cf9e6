package com.velberia.kim.core.api.callback.ext

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.proto.event.v3.EventTypeOuterClass

/**
 * 拉取事件流列表的回调
 */
interface KIMEventStreamCallback<T> {
    /**
     * 拉取成功回调
     */
    fun onSuccess(result: EventTypeOuterClass.QueryEventsReply)

    /**
     * 拉取失败的回调
     */
    fun onError(errorCode: ErrorCode)
}
