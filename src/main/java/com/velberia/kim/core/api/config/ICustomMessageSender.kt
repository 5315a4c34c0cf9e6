/*
 * Contract for a pluggable message sender: onSend takes a message and returns one, onCanceled
 * stops it, and notifier reports progress.
 */
package com.velberia.kim.core.api.config

import com.velberia.kim.core.api.KIMCoreMessage

interface ICustomMessageSender {

    fun onSend(message: KIMCoreMessage): KIMCoreMessage

    fun onCanceled()

    var notifier: Notifier

    interface Notifier {

        /**
         * 回调发送进度
         * @param progress 发送进度
         * @param done 是否发送完成
         */
        fun onProgress(progress: Int, done: Boolean)
    }

}
