/*
 * Models message replies as a list of MsgReply entries, each listing the users who replied,
 * readable from JSON through Gson keys or converted from protobuf. The protobuf path runs top
 * down: the outer constructor maps each data item through the ReplyInfo constructor, which maps
 * its items through the ReplyUserInfo constructor.
 */
package com.velberia.kim.core.chat.dto

import com.google.gson.annotations.SerializedName
import com.velberia.kim.proto.kim.msg.v3.MsgType

class MsgReplyList(
    @SerializedName("items")
    val replies: MutableList<MsgReply> = mutableListOf()
) {

    class MsgReply(
        @SerializedName("reply_id")
        val replyId: Long = 0, // 消息回复id
        @SerializedName("c_time")
        val ctime: Long = 0L, // 创建时间
        @SerializedName("users")
        val users: MutableList<MsgReplyUser> = mutableListOf(), // 用户列表
        @SerializedName("total")
        var total: Int = 0 // 总数
    ) {
        /**
         * total is copied from the proto as given, not counted from the users list.
         */
        constructor(replyInfo: MsgType.ReplyInfo) : this(
            replyInfo.replyId,
            replyInfo.ctime,
            replyInfo.itemsList.map {
                MsgReplyUser(it)
            }.toMutableList(),
            replyInfo.total
        )
    }

    class MsgReplyUser(
        @SerializedName("user_id")
        val userId: String = "", // 用户id
        @SerializedName("c_time")
        var ctime: Long = 0L
    ) {
        constructor(replyUserInfo: MsgType.ReplyUserInfo) : this(
            replyUserInfo.userId,
            replyUserInfo.ctime
        )
    }

    /**
     * Keeps the order of the proto data list; an empty list gives an empty replies list.
     */
    constructor(reply: MsgType.MsgReply) : this(
        reply.dataList.map {
            MsgReply(it)
        }.toMutableList()
    )
}
