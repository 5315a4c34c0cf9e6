/*
 * Converts sync-layer QuickReplies into serializable lists at three levels: the reply holds items,
 * each item holds users, and each level is copied into a new mutable list.
 */
package com.velberia.kim.core.api

import com.velberia.kim.core.sync.QuickReplies
import java.io.Serializable

/**
 *  消息表情回应项
 */
class KIMCoreMessageQuickReply(val items: MutableList<Item>) : Serializable {

    /**
     * One Item per entry, in the same order; no entries give an empty list.
     */
    constructor(reply: QuickReplies) : this(reply.entries.map { Item(it)  }.toMutableList())

    /**
     * 消息表情回应子项
     */
    class Item(
        /**
         * 表情类型
         */
        val replyId: Long,
        /**
         * 表情变化最后活跃时间
         */
        val createTime: Long,
        /**
         * 具体点赞人员信息
         */
        val users: MutableList<User>,
        /**
         * 某个表情的全体点赞数量
         */
        var total: Int
    ):Serializable {
        // Values are mapped by position: timestamp becomes replyId, sequence becomes createTime,
        // and count becomes total.
        constructor(item: QuickReplies.QuickReplyItem) : this(
            item.timestamp,
            item.sequence,
            item.users.map { User(it) }.toMutableList(),
            item.count
        )
    }

    /**
     * 回应表情用户
     */
    class User(
        /**
         * 用户id
         */
        val userId: String,
        /**
         * 用户点赞时间
         */
        val createTime: Long
    ) : Serializable {
        /**
         * The user's lastSeen value is stored as createTime.
         */
        constructor(user: QuickReplies.QuickReplyUser) : this(user.userId, user.lastSeen)

    }
}
