/*
 * Applies a batch of member send status changes inside a single repository transaction, pair by
 * pair in list order.
 */
package com.velberia.kim.core.service.ws.event.chat

import com.velberia.kim.core.repository.ChatRepository
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.ChatEvent
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatMemberSendStatus

class ChatMemberStateChangeTask(
    private val chatRepository: ChatRepository,
    private val lastActionList: List<Pair<ChatEvent, EventChatMemberSendStatus>>
) : Runnable {
    override fun run() {
        chatRepository.runInTransaction {
            lastActionList.forEach {
                // Disabled uids are set to true before enabled uids are set to false, so a uid
                // listed in both gets the false call last.
                chatRepository.setMemberSendStatus(
                    it.first.chatId.toString(), it.second.disableUidList, true
                )
                chatRepository.setMemberSendStatus(
                    it.first.chatId.toString(), it.second.enabledUidList, false
                )
            }
        }
    }
}
