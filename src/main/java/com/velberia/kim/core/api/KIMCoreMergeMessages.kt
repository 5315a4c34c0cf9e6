/*
 * Turns each ChatMessage2 of the merged data into a KIMCoreMessage, keeping their order.
 */
package com.velberia.kim.core.api

import com.velberia.kim.core.sync.MergeMessagesData
import java.io.Serializable

class KIMCoreMergeMessages(data: MergeMessagesData) : Serializable {
    val messages: List<KIMCoreMessage> = data.messages.map { KIMCoreMessage(it) }
}
