/*
 * Routes each incoming websocket message to the filter registered for its targetType, and answers
 * false when no filter is registered.
 */
package com.velberia.kim.core.filter

import android.util.SparseArray
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel

class HandlerDispatcher : MessageFilter {

    private val handlers = SparseArray<MessageFilter>()

    /**
     * Registering the same type again replaces the earlier handler.
     */
    fun register(type: Int, handler: MessageFilter) {
        handlers.put(type, handler)
    }

    override fun accept(webSocketMsgModel: WebSocketOrderMsgModel): Boolean {
        val handler = handlers.get(webSocketMsgModel.targetType)
        return handler?.accept(webSocketMsgModel) ?: false
    }
}
