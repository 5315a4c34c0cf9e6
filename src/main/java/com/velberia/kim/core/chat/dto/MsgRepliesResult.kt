/*
 * Pairs a next-page id with one reply record, built from a GetMsgRepliesResponse by wrapping its
 * info in MsgReply.
 */
package com.velberia.kim.core.chat.dto

import com.velberia.kim.proto.kim.msg.v3.MsgType

class MsgRepliesResult(
    val nextId: Long,
    val reply: MsgReplyList.MsgReply?,
) {
    constructor(response: MsgType.GetMsgRepliesResponse) : this(
        response.nextId,
        MsgReplyList.MsgReply(response.info)
    )
}
