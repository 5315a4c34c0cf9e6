/*
 * Exposes a ChatNoticesResult's notices list itself to SDK callers; the list is not copied.
 */
package com.velberia.kim.core.api

import com.velberia.kim.core.chat.dto.RecentChat
import com.velberia.kim.core.sync.ChatNoticesResult
import java.io.Serializable

class KIMCoreChatNotices(result: ChatNoticesResult) : Serializable {
    val notices: List<RecentChat.RecentChatNotice> = result.notices
}
