package com.velberia.kim.core.storage.entity

/**
 * One row of the message table. id is the row id; localId is the client id (cid) the sender made,
 * msgKey the unique key of the row: the cid for a message sent from here, "s" + msgId for one
 * that came from the server. msgId stays the cid until the server gives the message its id.
 */
class MessageEntity {
    var id: Long = 0
    var msgKey: String = ""
    var localId: String = ""
    var msgId: String = ""
    var chatId: String = ""
    var seq: Long = 0
    var sender: String = ""
    var ctime: Long = 0
    var msgType: Int = 0
    var content: String? = null
    var ext: String? = null
    var refMsgId: String? = null
    @JvmField
    var sending: Boolean = false

    fun isSending(): Boolean = sending

    fun setSending(sending: Boolean) {
        this.sending = sending
    }

    /** The message this one quotes (refMsgId), looked up when a custom sender sends it; not stored. */
    private var refMessage: MessageEntity? = null

    fun getRefMessage(): MessageEntity? = refMessage

    fun setRefMessage(refMessage: MessageEntity?) {
        this.refMessage = refMessage
    }
}
