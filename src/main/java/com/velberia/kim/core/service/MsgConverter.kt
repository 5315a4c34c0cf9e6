package com.velberia.kim.core.service

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.filter.HandlerDispatcher
import com.velberia.kim.core.filter.MsgContentHandler
import com.velberia.kim.core.filter.ReadSeqHandler
import com.velberia.kim.core.repository.cmd.MessageQuickReplyHandler
import com.velberia.kim.core.message.websocket.WebSocketMsgModel
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel
import com.velberia.kim.core.sync.ChatMessage2
import com.velberia.kim.proto.comet.protocol.v3.ProtocolType
import com.norvavio.woa.lib.wlog.WLog

/**
 * Turns the raw frames the long connection pushes into stored messages ("msg") or orders
 * ("cmd"); both are applied to the local store before the callback hears of them, and an order
 * the message filter keeps back is not passed on.
 */
class MsgConverter {

    /**
     * The store updates orders make by target: a box read (2) sets the box's read seq, a message
     * status (4) is written into the message and goes no further, quick replies (6) are merged
     * into the message's ext.
     */
    private val filter by lazy {
        val db = CoreDatabase.getInstance(KIMDependencies.getContext())
        HandlerDispatcher().apply {
            register(2, ReadSeqHandler(db))
            register(4, MsgContentHandler(db))
            register(6, MessageQuickReplyHandler(db))
        }
    }

    interface RawMessageCallback {
        fun onMessage(message: ChatMessage2?)
        fun onOrder(msgModel: WebSocketOrderMsgModel?)
    }

    fun dispatchRawMessage(body: ByteArray?, callback: RawMessageCallback) {
        if (body == null) {
            return
        }
        val frame = try {
            ProtocolType.InvokeRequest.parseFrom(body)
        } catch (e: Exception) {
            WLog.infoFiltered("MsgConverter", "bad raw frame: ${e.message}")
            return
        }
        val args = frame.args.toByteArray()
        when (frame.method) {
            "msg" -> {
                val raw = WebSocketMsgModel(args).raw ?: return
                callback.onMessage(KIMDependencies.getMsgRepository().saveReceivedMessage(raw))
            }
            "cmd" -> {
                val order = WebSocketOrderMsgModel(args)
                KIMDependencies.getChatRepository().applyOrder(order)
                if (!filter.accept(order)) {
                    callback.onOrder(order)
                }
            }
        }
    }
}
