package com.velberia.kim.core.sync

import com.velberia.kim.core.chat.dto.MsgStatusHolder

/** Who has and has not read a message. */
class MessageReadStatusData(holder: MsgStatusHolder) {
    val readCount: Long = holder.readCount
    val unreadCount: Long = holder.unreadCount
    val readMembers: List<String> = holder.readMembers
    val unreadMembers: List<String> = holder.unreadMembers
}
