package com.velberia.kim.core.model.entity

/** How far the event stream of one kind (type; for chat events, of one chat) has been applied. */
class OffsetRecord {
    var chatId: String = "0"
    var offset: Long = 0
    var type: Int = 0
}
