package com.velberia.kim.core.chat.dto

import com.velberia.kim.proto.kim.msg.v3.CmdMsgType

/** Read counts and member lists of one message, taken from its status frame. */
class MsgStatusHolder(status: CmdMsgType.MsgStatus) {
    val readCount: Long = status.readCount
    val unreadCount: Long = status.unreadCount
    val readMembers: List<String> = status.readMembersList.toList()
    val unreadMembers: List<String> = status.unreadMembersList.toList()
}
