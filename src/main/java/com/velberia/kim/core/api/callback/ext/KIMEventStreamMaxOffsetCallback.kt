/*
 * Callback for querying the maximum event stream offset, either an offset or an error code.
 */
package com.velberia.kim.core.api.callback.ext

import com.velberia.kim.core.api.ErrorCode

interface KIMEventStreamMaxOffsetCallback {
    /**
     * 获取用户事件流、群事件流的最大offset
     * @param offset 事件流的最大offset
     */
    fun onSuccess(offset: Long)
    fun onError(errorCode: ErrorCode)
}
