package com.velberia.kim.core.api.event

import com.velberia.kim.core.api.callback.KIMGroupEventListener

/**
 * 群设置变更事件监听
 */
interface KIMCoreGroupSettingListener : KIMGroupEventListener<KIMCoreGroupSettingResult> {
    /**
     * 群设置变更事件监听
     * @param result 群设置变更事件监听对应的返回结果对象
     */
    fun process(result: KIMCoreGroupSettingResult)
}
