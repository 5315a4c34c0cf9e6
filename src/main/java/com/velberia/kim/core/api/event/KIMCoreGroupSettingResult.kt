package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/** A chat setting changed. */
class KIMCoreGroupSettingResult(
    @SerializedName("chatId")
    override var chatId: String) : KIMCoreEventResult {
    /** The setting changed, e.g. "enable_join_approve", "disable_admin_add_only". */
    @JvmField
    @SerializedName("action")
    var action: String? = null

    override val allUserId: List<String>
        get() = emptyList()
}
