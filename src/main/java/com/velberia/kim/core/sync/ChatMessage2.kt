/*
 * Read-only view of a MessageEntity. Each field is read once when it is built, so later setter
 * calls on the entity do not change it, and refMessage is not carried over.
 */
package com.velberia.kim.core.sync

import com.velberia.kim.core.storage.entity.MessageEntity

/** A stored message as the repositories hand it out. */
class ChatMessage2(entity: MessageEntity) {
    val rowId: Long = entity.id
    val msgKey: String = entity.msgKey
    val localId: String = entity.localId
    val msgId: String = entity.msgId
    val chatId: String = entity.chatId
    val seq: Long = entity.seq
    val sender: String = entity.sender
    val ctime: Long = entity.ctime
    val msgType: Int = entity.msgType
    val content: String? = entity.content
    val ext: String? = entity.ext
    val sending: Boolean = entity.sending
}
