package com.velberia.kim.core.sync

/** A chat row as the repositories hand it out. Times are in nanoseconds. */
class ChatModel(
    val chatId: String,
    val chatType: Int,
    val name: String,
    val unreadCount: Int,
    val lastMsgSeq: Long,
    val lastMsgTime: Long,
    val lastMsgId: String,
    val draft: String?,
    val boxType: Int,
    val stickied: Boolean,
    val targetBizUid: String?,
    val customData: String?,
)
