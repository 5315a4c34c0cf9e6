/*
 * Looks up the current user's member record for one chat in the local database, wraps it as a
 * KIMCoreChatMember and passes it to the callback, all on whichever thread runs this task. If no
 * row matches, the callback gets neither success nor error.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.api.KIMCoreChatMember
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.sync.ConversationInfo
import com.norvavio.woa.lib.wlog.WLog

/**
 * Desc: 从本地数据库取到当前用户对该会话的权限数据
 */
class RoleInChatLocalLoadTask(
    private val chatId: String?,
    private val userId: String?,
    private val callback: IResultCallback<KIMCoreChatMember>?
) : Runnable {
    override fun run() {
        // Both ids must be non-null, because the !! throws NullPointerException before the query
        // runs.
        val conversationInfo = CoreDatabase.getInstance(KIMDependencies.getContext())
            .chatMemberDao().getChatMember(chatId!!, userId!!)
        conversationInfo?.let {
            callback?.onSuccess(KIMCoreChatMember(ConversationInfo(it)))
            // The log line is written only after the callback returns, and only when a row was
            // found.
            WLog.infoFiltered("KIMCoreClient", "getRoleInChat from local db.")
        }
    }
}
