package com.velberia.kim.core.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Quick replies (reactions) to a message: the request bodies and their results. */
class KIMCoreQuickReplyRequest {
    /** Add (action "add") or take back (action "del") the reply replyCid. */
    class Body(
        @SerializedName("reply_cid") val replyCid: String,
        @SerializedName("action") val action: String,
    ) : Serializable

    /** One page of the users of one reply, from offset nextId. */
    class PageBody(
        @SerializedName("reply_id") val replyId: Long,
        @SerializedName("next_id") val nextId: Long,
        @SerializedName("count") val count: Int,
    ) : Serializable

    class Result(
        @SerializedName("reply_id") val replyId: Long,
        @SerializedName("reply_cid") val replyCid: String?,
        @SerializedName("ctime") val ctime: Long,
    ) : Serializable

    class PageResult(
        @SerializedName("next_id") val nextId: Long,
        @SerializedName("reply") val reply: KIMCoreMessageQuickReply.Item?,
    ) : Serializable
}
