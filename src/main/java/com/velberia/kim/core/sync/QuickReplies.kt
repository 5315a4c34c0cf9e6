/*
 * Converts a MsgReplyList DTO into nested value objects, with each reply becoming a QuickReplyItem
 * and each of its users a QuickReplyUser, keeping list order.
 */
package com.velberia.kim.core.sync

import com.velberia.kim.core.chat.dto.MsgReplyList

class QuickReplies(val entries: List<QuickReplyItem>) {

    class QuickReplyItem(
        val timestamp: Long,
        val sequence: Long,
        val users: List<QuickReplyUser>,
        val count: Int
    ) {
        /**
         * Arguments bind by position: replyId goes to timestamp, ctime to sequence, and total to
         * count.
         */
        constructor(item: MsgReplyList.MsgReply) : this(
            item.replyId,
            item.ctime,
            item.users.map { QuickReplyUser(it) },
            item.total
        )
    }

    class QuickReplyUser(val userId: String, val lastSeen: Long) {
        constructor(user: MsgReplyList.MsgReplyUser) : this(user.userId, user.ctime)
    }

    constructor(quickReply: MsgReplyList) : this(quickReply.replies.map { QuickReplyItem(it) })

}
