package com.velberia.kim.core.api.callback

import com.velberia.kim.core.api.cmd.KIMCoreCmdQuickReply

/**
 * 快捷回复监听器
 */
interface OnMessageQuickReplyListener {
    /**
     * 快捷回复的内汇总信息回调
     * @param cmdQuickReply 快捷回复的内汇总信息回调
     */
    fun onReceiveQuickReply(cmdQuickReply: KIMCoreCmdQuickReply)
}
