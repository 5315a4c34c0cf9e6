package com.velberia.kim.core.sync

import com.velberia.kim.core.chat.dto.RecentChat

/** Notices (mentions and the like) of one chat. */
class ChatNoticesResult(val notices: List<RecentChat.RecentChatNotice>)
