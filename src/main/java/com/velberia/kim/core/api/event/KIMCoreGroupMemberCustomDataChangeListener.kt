package com.velberia.kim.core.api.event

import com.velberia.kim.core.api.callback.KIMGroupEventListener

/**
 * 群组成员的监听回调
 */
interface KIMCoreGroupMemberCustomDataChangeListener : KIMGroupEventListener<KIMCoreGroupMemberCustomDataChangedResult> {
    /**
     * 群组成员的监听回调
     * @param result 回调群组成员改变的相关结果
     */
    fun process(result: KIMCoreGroupMemberCustomDataChangedResult)
}
