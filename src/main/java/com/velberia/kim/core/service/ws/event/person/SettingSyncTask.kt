/*
 * A Runnable that applies a batch of chat-box setting updates inside one repository transaction,
 * in list order. PersonalBoxOptActionProcessor creates it and hands it to the database scheduler.
 */
package com.velberia.kim.core.service.ws.event.person

import com.velberia.kim.core.repository.ChatRepository
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.PersonalEvent
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatBoxSettingUpdate

class SettingSyncTask(
    private val chatRepository: ChatRepository,
    private val list: MutableList<Pair<PersonalEvent, EventChatBoxSettingUpdate>>
) : Runnable {
    override fun run() {
        chatRepository.runInTransaction {
            for (batchEvent: Pair<PersonalEvent, EventChatBoxSettingUpdate> in list) {
                // No chat id is passed here; each write carries only the update's type and action.
                chatRepository.updateChatBoxSetting(
                    batchEvent.second.type,
                    batchEvent.second.action
                )
            }
        }
    }
}
