/*
 * Gson-mappable event result for changed member custom data; allUserId exposes the affected member
 * ids.
 */
package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/**
 * 群组成员内容管理结果
 * @property chatId 群id
 * @property memberIs 群成员id
 * @property customData 群成员自定义字段数据
 */
class KIMCoreGroupMemberCustomDataChangedResult(
    @SerializedName("chatId")
    override var chatId: String,
    //群成员uid的列表
    @SerializedName("memberIs")
    var memberIs: List<String>?,
    @SerializedName("customData")
    var customData: String) : KIMCoreEventResult {
    /**
     * A null memberIs yields an empty list; otherwise the stored list itself is returned, not a
     * copy.
     */
    override val allUserId: List<String>
    get() = memberIs.let {
        return if (it != null) it
        else emptyList()
    }
}
