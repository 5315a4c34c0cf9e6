/*
 * Carries the reply id, cid and creation time from a reply response, copied field by field.
 */
package com.velberia.kim.core.chat.dto

import com.velberia.kim.proto.kim.msg.v3.MsgType

class MsgReplyData(val replyId: Long, val replyCid: String?, val ctime: Long) {

    constructor(response: MsgType.MsgReplyResponse) : this(
        response.replyId,
        response.replyCid,
        response.ctime
    )
}
