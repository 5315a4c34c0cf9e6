package com.velberia.kim.core.db.entity

/**
 * A chat member row as the local member lookup reads it.
 */
class ChatMemberEntity(
    var chatId: String? = null,
    var userId: String? = null,
    var role: Long = 0,
    var joinTime: Long = 0,
    var state: Int = 0,
    var customData: String? = null,
)
