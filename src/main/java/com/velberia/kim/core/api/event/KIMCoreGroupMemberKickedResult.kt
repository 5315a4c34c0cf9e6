package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/** Members removed by the operator (empty operator and null targets: this user was removed). */
class KIMCoreGroupMemberKickedResult(
    @SerializedName("chatId")
    override var chatId: String,
    @SerializedName("operatorId")
    var operatorId: String,
    @SerializedName("targetIds")
    var targetIds: List<String>?) : KIMCoreEventResult {

    override val allUserId: List<String>
        get() = ArrayList<String>().apply {
            targetIds?.let { addAll(it) }
            if (operatorId.isNotEmpty()) add(operatorId)
        }
}
