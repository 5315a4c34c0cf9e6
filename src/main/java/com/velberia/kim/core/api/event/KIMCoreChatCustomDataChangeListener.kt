package com.velberia.kim.core.api.event

import com.velberia.kim.core.api.callback.KIMGroupEventListener

/**
 * 群组自定义字段的监听
 */
interface KIMCoreChatCustomDataChangeListener : KIMGroupEventListener<KIMCoreChatCustomDataResult> {
    /**
     * 当前群组自定义字段变化的消息监听类
     * @param result 群组自定义字段信息
     */
    fun process(result: KIMCoreChatCustomDataResult)
}
