/*
 * A Runnable that writes each rename event's name to its chat in list order, logging the batch
 * size and every name. PersonalChatRenameActionProcessor builds it and runs it inside a repository
 * transaction.
 */
package com.velberia.kim.core.service.ws.event.person

import com.velberia.kim.core.repository.ChatRepository
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.PersonalEvent
import com.velberia.kim.proto.event.v3.MessageEventType
import com.norvavio.woa.lib.wlog.WLog

class RenameTask(
    private val list: MutableList<Pair<PersonalEvent, MessageEventType.ChatNameEvent>>,
    private val chatRepository: ChatRepository
) : Runnable {
    override fun run() {
        WLog.debugFiltered("PersonalChatRenameActionProcessor", "size:${list.size}")
        for (batchEvent: Pair<PersonalEvent, MessageEventType.ChatNameEvent> in list) {
            WLog.debugFiltered("PersonalChatRenameActionProcessor", " name:${batchEvent.second.name}")
            // If one chat appears several times, the name from its last entry in the list is the
            // one left in place.
            chatRepository.updateChatName(
                batchEvent.second.chatId.toString(),//chatId
                batchEvent.second.name
            )
        }
    }
}
