/*
 * Forwards a plain message send's start, error and finish events to ISendMessageCallback. Each
 * event wraps the message in a new KIMCoreMessage. Nothing is forwarded when the callback is null.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.callback.ISendMessageCallback
import com.velberia.kim.core.callback.BaseCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatMessage2

class SendMessageCallbackAdapter(private val callback: ISendMessageCallback?) : BaseCallback {
    override fun onStart(message: ChatMessage2) {
        callback?.onAttached(KIMCoreMessage(message))
    }

    override fun onError(message: ChatMessage2, error: CommonError) {
        callback?.onError(KIMCoreMessage(message), ErrorCode.create(error))
    }

    override fun onFinish(message: ChatMessage2) {
        callback?.onSuss(KIMCoreMessage(message))
    }
}
