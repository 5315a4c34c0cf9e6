/*
 * Writes a batch of member custom data updates: for each pair, in list order, it passes the
 * event's chat id as a string, the action's member ids and its custom data to the repository.
 */
package com.velberia.kim.core.service.ws.event.chat

import com.velberia.kim.core.repository.ChatRepository
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.ChatEvent
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatMemberCustomData

class ChatMemberCustomDataUpdateTask(
    private val lastActionList: List<Pair<ChatEvent, EventChatMemberCustomData>>,
    private val chatRepository: ChatRepository
) : Runnable {
    override fun run() {
        lastActionList.forEach {
            chatRepository.updateCustomData(
                it.first.chatId.toString(), it.second.midsList, it.second.customData
            )
        }
    }

}
