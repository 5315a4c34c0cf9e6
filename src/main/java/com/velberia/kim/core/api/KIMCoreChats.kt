package com.velberia.kim.core.api

import com.velberia.kim.core.sync.CloudChatPage
import java.io.Serializable

/** One page of chats from the server. */
class KIMCoreChats(page: CloudChatPage) : Serializable {
    val chats: List<KIMCoreChat> = page.chats.map { KIMCoreChat(it) }
    val nextTimestamp: Long = page.nextTimestamp
    val hasMore: Boolean = page.hasMore
}
