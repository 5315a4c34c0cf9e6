/*
 * Adapts a media send's internal ChatCallback events to the public ISendMediaMessageCallback. Each
 * event wraps the ChatMessage2 in a new KIMCoreMessage and turns a CommonError into an ErrorCode.
 * When the callback is null, every event is dropped.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.callback.ISendMediaMessageCallback
import com.velberia.kim.core.callback.ChatCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ChatMessage2

class MediaSendCallbackAdapter(private val callback: ISendMediaMessageCallback?) : ChatCallback {
    override fun onStart(message: ChatMessage2) {
        callback?.onAttached(KIMCoreMessage(message))
    }

    override fun onProgress(message: ChatMessage2, progress: Int) {
        callback?.onProgress(KIMCoreMessage(message), progress)
    }

    override fun onError(message: ChatMessage2, error: CommonError) {
        callback?.onError(KIMCoreMessage(message), ErrorCode.create(error))
    }

    /**
     * The upload result (local path, store and store key) goes to onMediaUploaded; completion of
     * the whole send is reported separately by onFinish.
     */
    override fun onSuccess(message: ChatMessage2, filePath: String, store: String, storeKey: String) {
        callback?.onMediaUploaded(KIMCoreMessage(message), filePath, store, storeKey)
    }

    override fun onCancel(message: ChatMessage2) {
        callback?.onCanceled(KIMCoreMessage(message))
    }

    override fun onFinish(message: ChatMessage2) {
        // onFinish, not onSuccess, is what drives the public onSuss.
        callback?.onSuss(KIMCoreMessage(message))
    }
}
