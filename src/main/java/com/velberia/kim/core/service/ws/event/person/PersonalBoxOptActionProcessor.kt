/*
 * Decodes chat-box setting updates from personal events and, for each batch, schedules a database
 * job that writes every update's type and action through the chat repository. load supplies the
 * parsed update that keyOf and onBatch then use. No writes happen inside onBatch; they run later,
 * when the scheduler executes the SettingSyncTask.
 */
package com.velberia.kim.core.service.ws.event.person

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.db.scheduler.DbModificationScheduler
import com.velberia.kim.core.service.ws.event2.BatchQueue
import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.OpType
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.PersonalEvent
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatBoxSettingUpdate

@OpTypeFilter(opTypes = [OpType.OP_TYPE_USER_CHAT_BOX_SETTING])
class PersonalBoxOptActionProcessor :
    BatchQueue<PersonalEvent, EventChatBoxSettingUpdate>() {
    override fun load(event: PersonalEvent): EventChatBoxSettingUpdate? {
        // If the payload cannot be parsed as EventChatBoxSettingUpdate, the exception is caught
        // and null is returned.
        return kotlin.runCatching { event.run { EventChatBoxSettingUpdate.parseFrom(opData.value) } }.getOrNull()
    }

    override fun keyOf(
        event: PersonalEvent,
        action: EventChatBoxSettingUpdate
    ): String {
        // Type and action are joined with an underscore, so two updates with equal type and action
        // give the same key whatever event carried them.
        return "${action.type}_${action.action}"
    }

    override fun comparator(): (
        Pair<PersonalEvent, EventChatBoxSettingUpdate>,
        Pair<PersonalEvent, EventChatBoxSettingUpdate>
    ) -> Long {
        // Returns 1 for every pair, whatever the two entries contain.
        return { o1, o2 ->
            1L
        }
    }

    override fun onBatch(lastActionList: MutableList<Pair<PersonalEvent, EventChatBoxSettingUpdate>>) {
        // The whole list goes to SettingSyncTask, which wraps all its writes in one repository
        // transaction when the scheduler runs it.
        DbModificationScheduler.instance.schedule("PersonalBoxOptActionProcessor", SettingSyncTask(KIMDependencies.getChatRepository(), lastActionList))

    }


}
