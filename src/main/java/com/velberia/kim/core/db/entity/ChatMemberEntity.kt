package com.velberia.kim.core.db.entity

/**
 * A chat member row as the local member lookup reads it: title is the member's user id,
 * memberCount its role, lastActive when it joined, status its send state, remark its custom data.
 */
class ChatMemberEntity(
    var chatId: String? = null,
    var title: String? = null,
    var memberCount: Long = 0,
    var lastActive: Long = 0,
    var status: Int = 0,
    var remark: String? = null,
)
