/*
 * Gson-mappable event result for a member role operation; allUserId merges the target ids with the
 * operator id.
 */
package com.velberia.kim.core.api.event

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

/**
 * 群成员角色操作结果事件体
 * @property chatId 群id
 * @property action 群成员对应的状态
 * @property operatorId 操作人id
 * @property targetIds 目标对象群成员
 */
class KIMCoreGroupMemberRoleOptResult(
    @SerializedName("chatId")
    override var chatId: String,
    @SerializedName("action")
    var action: String,
    @SerializedName("operatorId")
    var operatorId: String,
    @SerializedName("targetIds")
    var targetIds: List<String>?) : KIMCoreEventResult {

    /**
     * Turns a null targetIds passed to the constructor into an empty list.
     */
    init {
        if (targetIds == null) targetIds = ArrayList()
    }

    /**
     * Builds a new list on every call, targets first and then the operator, so targets [a, b] with
     * operator c give [a, b, c]; an empty operator id is left out and duplicates are kept.
     */
    override val allUserId: List<String>
    get() = ArrayList<String>().apply {
        targetIds?.let {
            if (it.isNotEmpty()) addAll(it)
        }
        if (!TextUtils.isEmpty(operatorId)) add(operatorId)
    }

}
