/*
 * Builds a fresh MessageEntity from a server ChatMsg field by field: the message and chat ids
 * become strings, and the caller sets the sending flag.
 */
package com.velberia.kim.core.process

import com.velberia.kim.core.storage.entity.MessageEntity
import com.velberia.kim.proto.kim.msg.v3.MsgType

/** Turns a server message into a message row. */
object MsgConverter {
    @JvmStatic
    fun convert(msg: MsgType.ChatMsg, sending: Boolean): MessageEntity {
        val entity = MessageEntity()
        entity.msgId = msg.id.toString()
        entity.localId = msg.cid
        // Server messages are keyed "s" plus the id, so id 42 gives "s42". MsgRepository replaces
        // this key with the cid when the message carries one.
        entity.msgKey = "s" + msg.id
        entity.chatId = msg.chatId.toString()
        entity.seq = msg.seq
        entity.sender = msg.sender
        entity.ctime = msg.ctime
        entity.msgType = msg.contentType
        entity.content = msg.content
        entity.ext = msg.ext
        entity.sending = sending
        return entity
    }
}
