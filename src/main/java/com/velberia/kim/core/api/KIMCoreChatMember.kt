/*
 * Mutable member record that either constructor fills by copying fields one to one. Fields start
 * as "" or 0, and any field a constructor skips keeps that default.
 */
package com.velberia.kim.core.api

import com.velberia.kim.core.chat.dto.ChatMemberList
import com.velberia.kim.core.sync.ConversationInfo
import java.io.Serializable

/** A member of a chat: role 1 member, 2 admin, 3 owner; state 0 may send, 1 may not. */
class KIMCoreChatMember : Serializable {
    /**
     * Only the ConversationInfo constructor sets this; built from a ChatMemberList entry it stays
     * "".
     */
    var chatId: String = ""
    var userId: String = ""
    var role: Long = 0
    var joinTime: Long = 0
    var state: Int = 0
    var customData: String = ""

    constructor(member: ChatMemberList.ChatMember) {
        // A null bizUid is stored as "0", so userId is never null.
        userId = member.bizUid ?: "0"
        role = member.role
        joinTime = member.ctime
        state = member.state
        customData = member.customData
    }

    constructor(info: ConversationInfo) {
        chatId = info.chatId
        userId = info.title
        role = info.memberCount.toLong()
        joinTime = info.lastActive
        state = info.status
        customData = info.remark
    }
}
