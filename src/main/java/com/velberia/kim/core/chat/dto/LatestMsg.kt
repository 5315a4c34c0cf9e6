package com.velberia.kim.core.chat.dto

import com.velberia.kim.proto.kim.msg.v3.MsgType

/** The last message of a recent chat, as the chat list shows it. */
class LatestMsg(msg: MsgType.ChatMsg) {
    val msgId: Long = msg.id
    val seq: Long = msg.seq
    val sender: String? = msg.sender
    val ctime: Long = msg.ctime
    val contentType: Int = msg.contentType
    val content: String? = msg.content
}
