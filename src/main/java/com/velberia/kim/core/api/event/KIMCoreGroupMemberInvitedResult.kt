/*
 * Records the users who joined a chat through an operator. allUserId builds a new list that skips
 * a null target list and an empty operator id.
 */
package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/** Members joined through the operator's share link or QR code. */
class KIMCoreGroupMemberInvitedResult(
    @SerializedName("chatId")
    override var chatId: String,
    @SerializedName("operatorId")
    var operatorId: String,
    @SerializedName("targetIds")
    var targetIds: List<String>?) : KIMCoreEventResult {

    override val allUserId: List<String>
        get() = ArrayList<String>().apply {
            targetIds?.let { addAll(it) }
            // The operator goes last and duplicates are kept. For example, targets [a, b] with
            // operator a give [a, b, a].
            if (operatorId.isNotEmpty()) add(operatorId)
        }
}
