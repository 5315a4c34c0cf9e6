/*
 * Builds a conversation view from a ChatMemberEntity, keeping placeholder defaults ("0" strings,
 * zero numbers, an empty remark) when the entity or its nullable strings are null. The companion
 * helpers convert a single entity or a list, and they drop null inputs rather than producing
 * default objects.
 */
package com.velberia.kim.core.sync

import com.velberia.kim.core.db.entity.ChatMemberEntity

/**
 * 会话信息
 */
class ConversationInfo(entity: ChatMemberEntity?) {

    /**
     * These defaults survive when the constructor gets null, so ConversationInfo(null) has chatId
     * "0" and title "0".
     */
    var chatId = "0"
    var title = "0"

    var remark = ""
    var memberCount = 0
    var lastActive = 0L

    var status = 0

    init {
        entity?.let {
            chatId = entity.chatId ?: "0"
            title = entity.userId ?: "0"
            memberCount = entity.role.toInt()
            lastActive = entity.joinTime
            status = entity.state
            remark = entity.customData ?: ""
        }
    }

    companion object {

        @JvmStatic
        fun fromEntity(arg: ChatMemberEntity?): ConversationInfo? {
            // Unlike the constructor, this returns null for a null entity instead of an
            // all-default object.
            return arg?.let { ConversationInfo(arg) }
        }

        /**
         * Converts the entities, skipping null ones.
         */
        @JvmStatic
        fun fromEntities(entities: List<ChatMemberEntity?>?): List<ConversationInfo> {
            val list = mutableListOf<ConversationInfo>()
            // Null or empty input returns a new empty mutable list, never null.
            if (entities.isNullOrEmpty()) {
                return list
            }
            val size = entities.size
            for (i in 0 until size) {
                val arg = entities[i]
                val item = if (arg != null) {
                    ConversationInfo(arg)
                } else {
                    null
                }
                // apply runs only for non-null items, so [a, null, b] yields two results in input
                // order.
                item?.apply {
                    list.add(this)
                }
            }
            return list
        }

    }
}
