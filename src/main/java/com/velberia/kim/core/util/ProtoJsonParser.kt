/*
 * Fills a protobuf builder from JSON, ignoring unknown fields, and returns the built message cast
 * to the caller's type, or null on any exception.
 */
package com.velberia.kim.core.util

import com.google.protobuf.Message
import com.google.protobuf.util.JsonFormat

object ProtoJsonParser {

    @Suppress("UNCHECKED_CAST")
    fun <T : Message> parseJson(json: String, builder: Message.Builder): T? {
        return try {
            JsonFormat.parser().ignoringUnknownFields().merge(json, builder)
            builder.build() as T
        } catch (e: Exception) {
            null
        }
    }
}
