package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/** Members (or the whole chat) were muted or unmuted. */
class KIMCoreGroupDisableResult(
    @SerializedName("chatId")
    override var chatId: String) : KIMCoreEventResult {
    /** "disable_all" / "enable_all" for the whole chat, "disable_part" for the member lists below. */
    @JvmField
    @SerializedName("action")
    var action: String? = null

    @JvmField
    @SerializedName("disableUserList")
    var disableUserList: List<String>? = null

    @JvmField
    @SerializedName("enableUserList")
    var enableUserList: List<String>? = null

    override val allUserId: List<String>
        get() = ArrayList<String>().apply {
            disableUserList?.let { addAll(it) }
            enableUserList?.let { addAll(it) }
        }
}
