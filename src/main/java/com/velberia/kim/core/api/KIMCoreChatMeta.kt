package com.velberia.kim.core.api

import com.velberia.kim.core.chat.dto.ChatInfo
import java.io.Serializable

/** Settings and facts of a chat as the server keeps them. */
class KIMCoreChatMeta(info: ChatInfo) : Serializable {
    val chatId: String = info.chatId
    val chatType: Int = info.chatType
    val name: String = info.chatName
    val createTime: Long = info.createTime
    val memberCount: Int = info.memberCount
    val customData: String = info.customData
    val isDisableAll: Boolean = info.disableAll
}
