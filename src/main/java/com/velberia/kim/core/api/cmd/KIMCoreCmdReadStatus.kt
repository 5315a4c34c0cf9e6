package com.velberia.kim.core.api.cmd

import com.velberia.kim.core.api.KIMCoreMessage.KIMCoreMessageReadStatus
import com.velberia.kim.core.sync.cmd.message.MsgStatusBatch

/**
 * 已读未读对应的类
 * @property chatId 会话id
 * @property msgId 消息id
 * @property readStatus 消息对应的状态
 * @see KIMCoreMessageReadStatus
 */
class KIMCoreCmdReadStatus(val chatId:String, val msgId:String, val readStatus:KIMCoreMessageReadStatus) {
    /**
     * Builds from a sync batch by wrapping the raw readStatus value in KIMCoreMessageReadStatus.
     */
    constructor(status: MsgStatusBatch) : this(
        status.chatId,
        status.msgId,
        KIMCoreMessageReadStatus(status.readStatus)
    )
}
