/*
 * Listener for group member role operations; process receives the role operation result.
 */
package com.velberia.kim.core.api.event

import com.velberia.kim.core.api.callback.KIMGroupEventListener

/**
 * 群成员角色操作监听器
 */
interface KIMCoreGroupMemberRoleOptListener : KIMGroupEventListener<KIMCoreGroupMemberRoleOptResult> {
    fun process(result: KIMCoreGroupMemberRoleOptResult)
}
