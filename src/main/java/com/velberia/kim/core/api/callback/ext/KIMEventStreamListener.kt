package com.velberia.kim.core.api.callback.ext

import com.velberia.kim.core.api.ErrorCode

/**
 * 扩展自定义事件流的查询方式，这里提供查询接口
 */
interface KIMEventStreamListener<T> {
    /**
     * 拉取成功回调
     * @param result 拉取成功返回值
     */
    fun onSuccess(result: T)

    /**
     * 拉取失败的回调
     * @param errorCode 拉取失败回调
     */
    fun onError(errorCode: ErrorCode)
}
