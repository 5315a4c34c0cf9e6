package com.velberia.kim.core.model.entity

/** A member joining or leaving a chat, as an event names it: type 1 member; seq orders the events. */
class ChatMemberEntity {
    var userId: String = ""
    var chatId: String = ""
    var seq: Long = 0
    var type: Int = 0
}
