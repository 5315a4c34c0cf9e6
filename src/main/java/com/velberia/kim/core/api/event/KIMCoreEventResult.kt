package com.velberia.kim.core.api.event

/** An event about one chat (empty id for box events) and the users it concerns. */
interface KIMCoreEventResult {
    val chatId: String
    val allUserId: List<String>
}
