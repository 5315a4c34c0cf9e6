/*
 * Decodes a protobuf CmdMessageReply payload into a per-chat batch of reply operations, each
 * holding per-user reply items. parse is the entry point: it calls parseFrom on the ByteString,
 * and then the secondary constructors map each protobuf list element, in order, into
 * ReplyOperation and ReplyItem.
 */
package com.velberia.kim.core.sync.cmd.message

import com.google.protobuf.ByteString
import com.velberia.kim.proto.kim.msg.v3.CmdMsgType
import com.norvavio.woa.lib.wlog.WLog

class CmdReplyBatch(val chatId: String, val operations: List<ReplyOperation>) {

    /**
     * chatId is converted with toString(), so the batch stores it as a String whatever its
     * protobuf type.
     */
    constructor(reply: CmdMsgType.CmdMessageReply) : this(
            reply.chatId.toString(),
            reply.infosList.map { ReplyOperation(it) }
    )

    class ReplyOperation(val msgId: String, val replyId: Long, val ctime: Long, val items: List<ReplyItem>) {
        constructor(operation: CmdMsgType.ReplyOperation) : this(
                operation.msgId.toString(),
                operation.replyId,
                operation.ctime,
                operation.itemsList.map { ReplyItem(it) }
        )
    }

    class ReplyItem(val userId: String, val ctime: Long, val replyCid: String, val state: Int) {
        constructor(item: CmdMsgType.ReplyItem) : this(
                item.userId,
                item.ctime,
                item.replyCid,
                item.state
        )
    }

    companion object {

        /**
         * Parses a CmdMessageReply payload; returns null if it is missing or malformed.
         */
        fun parse(string: ByteString?): CmdReplyBatch? {
            // Any exception, including a protobuf parse failure, is logged and swallowed, so
            // callers only ever see null.
            try {
                if (string != null) {
                    val reply = CmdMsgType.CmdMessageReply.parseFrom(string);
                    return CmdReplyBatch(reply)
                }
            } catch (e: Exception) {
                WLog.infoFiltered(e.localizedMessage)
            }
            // Reached for a null payload or after a caught failure.
            return null
        }
    }

}
