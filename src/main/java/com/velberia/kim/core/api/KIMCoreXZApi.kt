/*
 * Singleton entry point for event-stream calls. Listener registration is handed to KIMCore, while
 * event fetching and the max-offset query go to the event stream manager from KIMDependencies.
 * Each call writes a filtered log line first, with results returned only through the callbacks.
 */
package com.velberia.kim.core.api

import androidx.lifecycle.LifecycleOwner
import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.api.callback.ext.KIMCustomEventListener
import com.velberia.kim.core.api.callback.ext.KIMEventStreamCallback
import com.velberia.kim.core.api.callback.ext.KIMEventStreamMaxOffsetCallback
import com.velberia.kim.proto.event.v3.EventTypeOuterClass
import com.norvavio.woa.lib.wlog.WLog

class KIMCoreXZApi {

    companion object {
        @Volatile
        private var sInstance: KIMCoreXZApi? = null

        fun instance(): KIMCoreXZApi {
            // Double-checked locking: the volatile field and the second check inside the lock make
            // sure only one instance is created across threads.
            if (sInstance == null) {
                synchronized(KIMCoreXZApi::class.java) {
                    if (sInstance == null) {
                        sInstance = KIMCoreXZApi()
                    }
                }
            }
            // Non-null here, because the block above assigns it whenever it was null.
            return sInstance!!
        }
    }

    /**
     * 添加回调
     */
    fun addEventListener(owner: LifecycleOwner?, listener: KIMCustomEventListener) {
        WLog.infoFiltered("KIMCoreXZApi", "addEventListener")
        // The owner is passed on as is, including null.
        KIMCore.instance().addCustomEventListener(owner, listener)
    }

    /**
     * 按offset顺序拉取消息
     */
    fun fetchEvent(chatId: String?, offset: Long, count: Int, callback: KIMEventStreamCallback<EventTypeOuterClass.QueryEventsReply>) {
        // chatIdForLog provides the chat id in the form used for logging.
        WLog.infoFiltered("KIMCoreXZApi", "fetchEvent:${KIMDependencies.getEventStreamManager().chatIdForLog(chatId)} offset:$offset")
        // chatId, offset and count are passed unchanged; results arrive through the callback.
        KIMDependencies.getEventStreamManager().fetchEvent(chatId, offset, count, callback)
    }

    /**
     * 获取会话最大offset
     * @param chatId    会话id
     */
    fun getEventMaxOffset(chatId: String?, callback: KIMEventStreamMaxOffsetCallback) {
        WLog.infoFiltered("KIMCoreXZApi", "getEventMaxOffset:${KIMDependencies.getEventStreamManager().chatIdForLog(chatId)}")
        // The max offset is delivered through the callback.
        KIMDependencies.getEventStreamManager().getEventMaxOffset(chatId, callback)
    }
}
