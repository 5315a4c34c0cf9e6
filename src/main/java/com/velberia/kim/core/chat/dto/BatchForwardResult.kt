/*
 * Wraps the outcome of a batch forward call. Both response shapes, merged and one-by-one, are
 * turned into this object the same way: each returned message goes through MsgConverter.convert
 * with false and becomes a ChatMessage2, and each failed chat becomes a FailedMessage. The
 * no-argument constructor gives a result with both lists empty.
 */
package com.velberia.kim.core.chat.dto

import com.velberia.kim.core.sync.ChatMessage2
import com.velberia.kim.core.process.MsgConverter
import com.velberia.kim.proto.kim.msg.v3.MsgType

class BatchForwardResult(msgs: List<ChatMessage2>, failedDesc: List<FailedMessage>) {
    val messages: List<ChatMessage2> = msgs
    val failedMessages: List<FailedMessage> = failedDesc

    constructor(response: MsgType.BatchForwardMergeMessagesResponse) : this(
        response.msgsList.map {
            ChatMessage2(MsgConverter.convert(it, false))
        },
        response.failChatsList.map { failureDesc: MsgType.FailureDesc -> FailedMessage(failureDesc) }
    )

    constructor(response: MsgType.BatchForwardMessageOneByOneResponse) : this(
        response.msgsList.map {
            ChatMessage2(MsgConverter.convert(it, false))
        },
        response.failChatsList.map { failureDesc: MsgType.FailureDesc -> FailedMessage(failureDesc) }
    )

    constructor() : this(emptyList(), emptyList())

    /**
     * One failed chat entry. When built from a FailureDesc, the chatId and msgId are converted to
     * strings; errMsg is nullable only through the second constructor's parameter.
     */
    class FailedMessage {
        val chatId: String
        val msgId: String
        val errMsg: String?

        constructor(desc: MsgType.FailureDesc) {
            chatId = desc.chatId.toString()
            msgId = desc.msgId.toString()
            errMsg = desc.errMsg
        }

        constructor(chatId: String, msgId: String, errMsg: String?) {
            this.chatId = chatId
            this.msgId = msgId
            this.errMsg = errMsg
        }
    }
}
