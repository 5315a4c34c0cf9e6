/*
 * Holds a chat's new name and the user who set it. allUserId lists only that operator, or nothing
 * when the operator id is empty.
 */
package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/** The chat was renamed by the operator. */
class KIMCoreGroupInfoChangedResult(
    @SerializedName("chatId")
    override var chatId: String,
    @SerializedName("operatorId")
    var operatorId: String,
    @SerializedName("name")
    var name: String) : KIMCoreEventResult {

    override val allUserId: List<String>
        get() = if (operatorId.isEmpty()) emptyList() else listOf(operatorId)
}
