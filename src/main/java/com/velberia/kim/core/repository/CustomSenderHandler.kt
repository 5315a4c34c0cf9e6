/*
 * Holds one shared list of registered custom-sender factories and picks the first whose match
 * accepts a message, caching that choice by msgKey so later lookups for the same message skip
 * matching. sendCustomMessage hands the wrapped message to a sender, drops the cached entry, and
 * on a non-null result copies the content type, serialized content and ext back into the entity.
 * Factories must be registered before matching, since only those already added are tried.
 */
package com.velberia.kim.core.repository

import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.KIMCoreMessageContentFactory
import com.velberia.kim.core.api.config.ICustomMessageSender
import com.velberia.kim.core.api.config.ICustomMessageSenderFactory
import com.velberia.kim.core.storage.entity.MessageEntity
import com.velberia.kim.core.sync.ChatMessage2
import java.util.concurrent.CopyOnWriteArrayList

class CustomSenderHandler {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still get one instance.
         */
        private val instance = lazy {
            CustomSenderHandler()
        }

        @JvmStatic
        fun getInstance(): CustomSenderHandler {
            return instance.value
        }
    }

    private val factories = CopyOnWriteArrayList<ICustomMessageSenderFactory>()
    /**
     * Cache from msgKey to its chosen factory; entries are removed only by sendCustomMessage.
     */
    private val factoriesByMsgId = HashMap<String, ICustomMessageSenderFactory>()

    fun findFactory(msgEntity: MessageEntity): ICustomMessageSenderFactory? {
        return if (factoriesByMsgId.containsKey(msgEntity.msgKey)) {
            factoriesByMsgId[msgEntity.msgKey]
        } else {
            matchFactory(ChatMessage2(msgEntity))
        }
    }

    fun matchFactory(kimMessage: ChatMessage2): ICustomMessageSenderFactory? {
        val msg = KIMCoreMessage(kimMessage)
        // The first registered factory that matches wins, so registration order sets priority.
        val group = factories.find { it.match(msg) }
        if (null != group) {
            // Misses are not cached, so an unmatched message is matched again on every lookup.
            factoriesByMsgId[kimMessage.msgKey] = group
        }
        return group
    }

    fun sendCustomMessage(msgEntity: MessageEntity, sender: ICustomMessageSender): MessageEntity? {
        val msg = KIMCoreMessage(ChatMessage2(msgEntity))
        // The entity's fields are read from msg after onSend returns, so it takes whatever content
        // and ext msg holds then.
        val sendResult = sender.onSend(msg)
        // The cache entry is dropped whether or not the send produced a result.
        factoriesByMsgId.remove(msgEntity.msgKey)
        if (null != sendResult) {
            msgEntity.msgType = KIMCoreMessageContentFactory.msgType(msg.content.type())
            msgEntity.content = KIMCoreMessageContentFactory.create(msg.content)
            msgEntity.ext = msg.ext
            return msgEntity
        } else {
            return null
        }
    }

    fun registerFactory(factory: ICustomMessageSenderFactory) {
        this.factories.add(factory)
    }
}
