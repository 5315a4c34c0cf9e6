/*
 * Gson-mappable event result for a group's custom data change, carrying the chat id and the raw
 * custom data string.
 */
package com.velberia.kim.core.api.event

import com.google.gson.annotations.SerializedName

/**
 * 群组自定义字段的相关对象
 * @property chatId 群id
 * @property customData 群自定义字段对应的数据
 */
class KIMCoreChatCustomDataResult(
    @SerializedName("chatId")
    override var chatId: String,
    @SerializedName("customData")
    var customData: String) : KIMCoreEventResult {
    /**
     * Always empty, because this event names no users.
     */
    override val allUserId: List<String>
        get() = emptyList()

    override fun toString(): String {
        return "KIMCoreChatCustomDataResult(chatId='$chatId', customData='$customData')"
    }
}
