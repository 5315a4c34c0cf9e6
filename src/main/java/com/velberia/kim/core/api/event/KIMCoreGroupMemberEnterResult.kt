/*
 * Lists the users who entered a chat. allUserId returns a new copy of targetIds, so a caller that
 * changes that list leaves the event unchanged.
 */
package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/** Members entered the chat. */
class KIMCoreGroupMemberEnterResult(
    @SerializedName("chatId")
    override var chatId: String,
    @SerializedName("targetIds")
    var targetIds: List<String>) : KIMCoreEventResult {

    override val allUserId: List<String>
        get() = ArrayList(targetIds)
}
