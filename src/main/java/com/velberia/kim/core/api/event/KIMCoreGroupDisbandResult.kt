/*
 * Carries the id of a dismissed chat and names no users, so allUserId is always an empty list.
 */
package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/** The chat was dismissed. */
class KIMCoreGroupDisbandResult(
    @SerializedName("chatId")
    override var chatId: String) : KIMCoreEventResult {

    override val allUserId: List<String>
        get() = emptyList()
}
