/*
 * Converts between content objects and their stored form: the type number and Gson JSON. A read
 * picks the content class from the type number, then lets Gson fill it.
 */
package com.velberia.kim.core.api

import com.google.gson.Gson
import com.velberia.kim.core.api.content.KIMCoreImageMessage
import com.velberia.kim.core.api.content.KIMCoreMergeForwardMessage
import com.velberia.kim.core.api.content.KIMCoreMessageContent
import com.velberia.kim.core.api.content.KIMCorePicTextMessage
import com.velberia.kim.core.api.content.KIMCoreTextMessage
import com.velberia.kim.core.model.MessageType

/** Maps content to the stored type number and JSON body, and back. */
object KIMCoreMessageContentFactory {
    private val gson = Gson()

    @JvmStatic
    fun msgType(type: MessageType): Int = type.ordinal

    @JvmStatic
    fun create(content: KIMCoreMessageContent): String = gson.toJson(content)

    @JvmStatic
    fun parse(msgType: Int, json: String?): KIMCoreMessageContent? {
        // Null or "" gives no content rather than an empty object.
        if (json.isNullOrEmpty()) {
            return null
        }
        // Only these four types have a class here; every other type number gives null.
        val clazz: Class<out KIMCoreMessageContent> = when (MessageType.of(msgType)) {
            MessageType.TYPE_TEXT -> KIMCoreTextMessage::class.java
            MessageType.TYPE_PIC_TEXT -> KIMCorePicTextMessage::class.java
            MessageType.TYPE_IMAGE -> KIMCoreImageMessage::class.java
            MessageType.TYPE_MERGE -> KIMCoreMergeForwardMessage::class.java
            else -> return null
        }
        return try {
            gson.fromJson(json, clazz)
        } catch (e: RuntimeException) {
            null
        }
    }
}
