package com.velberia.kim.core.api.callback

import com.velberia.kim.core.api.cmd.KIMCoreCmdReadStatus

/**
 * 消息已读或者未读的回调
 */
interface OnMessageReadStatusListener {
    /**
     * 消息已读或者未读的回调
     * @param readStatus 消息已读或者未读的回调
     */
    fun onMessageReadStatusChanged(readStatus: KIMCoreCmdReadStatus)
}
