/*
 * Decodes a protobuf CmdMessageStatus payload into one message's chat id, message id and read
 * status. parse calls parseFrom, and then the secondary constructor wraps msgStatus in a
 * MsgStatusHolder and passes it to MessageReadStatusData.
 */
package com.velberia.kim.core.sync.cmd.message

import com.google.protobuf.ByteString
import com.velberia.kim.core.chat.dto.MsgStatusHolder
import com.velberia.kim.core.sync.MessageReadStatusData
import com.velberia.kim.proto.kim.msg.v3.CmdMsgType
import com.norvavio.woa.lib.wlog.WLog

class MsgStatusBatch(val chatId: String, val msgId: String, val readStatus: MessageReadStatusData) {

    constructor(cmdStatus: CmdMsgType.CmdMessageStatus) : this(
        cmdStatus.chatId.toString(),
        cmdStatus.msgId.toString(),
        MessageReadStatusData(MsgStatusHolder(cmdStatus.msgStatus))
    )

    companion object {

        /**
         * Parses a CmdMessageStatus payload; returns null if it is missing or malformed.
         */
        fun parse(string: ByteString?): MsgStatusBatch? {
            // Exceptions thrown by parsing or by the status wrappers are logged and become a null
            // result.
            try {
                if (string != null) {
                    val cmdStatus = CmdMsgType.CmdMessageStatus.parseFrom(string)
                    return MsgStatusBatch(cmdStatus)
                }
            } catch (e: Exception) {
                WLog.infoFiltered(e.localizedMessage)
            }
            // A null payload skips parsing and lands here directly.
            return null
        }
    }

}
