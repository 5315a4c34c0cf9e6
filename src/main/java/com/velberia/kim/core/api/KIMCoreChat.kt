/*
 * Copies a ChatModel's fields into immutable values at construction, so later changes to the model
 * don't show here. compareTo gives the list order.
 */
package com.velberia.kim.core.api

import com.velberia.kim.core.sync.ChatModel
import java.io.Serializable

/** A chat as the SDK hands it out; lists sort stickied first, then newest message first. */
class KIMCoreChat(chat: ChatModel) : Serializable, Comparable<KIMCoreChat> {
    val chatId: String = chat.chatId
    val chatType: Int = chat.chatType
    val name: String = chat.name
    private val unreadCount: Int = chat.unreadCount
    val lastMsgTime: Long = chat.lastMsgTime
    val lastMsgId: String = chat.lastMsgId
    val draft: String? = chat.draft
    val boxType: Int = chat.boxType
    val isStickied: Boolean = chat.stickied
    val targetBizUid: String? = chat.targetBizUid
    val customData: String? = chat.customData

    fun getUnReadCount(): Int = unreadCount

    override fun compareTo(other: KIMCoreChat): Int {
        if (isStickied != other.isStickied) {
            return if (isStickied) -1 else 1
        }
        // The operands are reversed so that larger times sort first. With this at 100 and other at
        // 200, 200.compareTo(100) is positive and this goes after. Equal flags and equal times
        // give 0.
        return other.lastMsgTime.compareTo(lastMsgTime)
    }

    override fun toString(): String = "KIMCoreChat(chatId=$chatId, name=$name, unread=$unreadCount)"
}
