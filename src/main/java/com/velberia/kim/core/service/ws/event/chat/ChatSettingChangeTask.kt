/*
 * Applies a batch of chat setting changes inside one repository transaction, mapping each action
 * string to a repository setter and a boolean.
 */
package com.velberia.kim.core.service.ws.event.chat

import com.velberia.kim.core.repository.ChatRepository
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.ChatEvent
import com.velberia.kim.proto.event.v3.MessageEventType.EventChatSetting

class ChatSettingChangeTask(
    private val chatRepository: ChatRepository,
    private val lastActionList: List<Pair<ChatEvent, EventChatSetting>>
) : Runnable {
    override fun run() {
        chatRepository.runInTransaction {
            // Each enable/disable pair calls the same setter with opposite values, and pairs run
            // in list order. So for one chat, enable_join_approve followed by disable_join_approve
            // leaves setJoinApprove last called with false.
            lastActionList.forEach {
                // The chat id comes from the event, not the parsed action, and is converted to a
                // string for the repository.
                val chatId = it.first.chatId.toString()
                // A null action skips just that pair. An action string matching no branch changes
                // nothing, since the when has no else.
                when (it.second.action ?: return@forEach) {
                    //取消入群申请
                    "disable_join_approve" -> chatRepository.setJoinApprove(
                        chatId, false
                    )

                    //打开禁言功能
                    "disable_all_send_msg" -> chatRepository.setAllSendMsg(
                        chatId, true
                    )

                    //仅管理员可拉人
                    "enable_admin_add_only" -> chatRepository.setAdminAddOnly(
                        chatId, true
                    )

                    //非群管理员允许修改群信息
                    "disable_change_info_constraint" -> chatRepository.setChangeInfoConstraint(
                        chatId, false
                    )

                    //开启入群申请
                    "enable_join_approve" -> chatRepository.setJoinApprove(
                        chatId, true
                    )

                    //允许任何人拉人
                    "disable_admin_add_only" -> chatRepository.setAdminAddOnly(
                        chatId, false
                    )

                    //取消禁言功能
                    "enable_all_send_msg" -> chatRepository.setAllSendMsg(
                        chatId, false
                    )

                    //禁止非群管理员修改群
                    "enable_change_info_constraint" -> chatRepository.setChangeInfoConstraint(
                        chatId, true
                    )
                }
            }
        }
    }

}
