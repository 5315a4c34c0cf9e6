package com.velberia.kim.core.service

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.message.websocket.WebSocketMsgModel
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel
import com.velberia.kim.core.sync.ChatMessage2
import com.velberia.kim.proto.comet.protocol.v3.ProtocolType
import com.norvavio.woa.lib.wlog.WLog

/**
 * Turns the raw frames the long connection pushes into stored messages ("msg") or orders
 * ("cmd"); both are applied to the local store before the callback hears of them.
 */
class MsgConverter {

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
            WLog.sc("MsgConverter", "bad raw frame: ${e.message}")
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
                callback.onOrder(order)
            }
        }
    }
}
