package com.velberia.kim.core.api.callback

/**
 * 透传消息监听
 */
interface OnReceiveTransparentMessageListener {
    /**
     * 收到透传消息的回调；
     * type为消息类型，以此区分消息类型，不同类型消息对应的消息体message不同
     * @param type 消息类型
     * @param message 透传消息的具体消息
     */
    fun onReceived(type: String, message: ByteArray)
}
