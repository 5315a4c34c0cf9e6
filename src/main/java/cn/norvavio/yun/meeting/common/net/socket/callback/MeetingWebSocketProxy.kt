/*
 * Wraps one WebSocketRequest for a MeetingWebSocketManager. createWebSocket builds the request
 * with the manager as its listener and opens it, and sendWebSocketMessage and closeWebSocket then
 * work through that request. Sending or closing before createWebSocket has been called returns
 * false.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import cn.norvavio.yun.meetingbase.net.socket.WebSocketRequest
import cn.norvavio.yun.meetingbase.util.LogUtil
import okhttp3.WebSocket

/**
 * des websocket proxy
 *
 */
open class MeetingWebSocketProxy(private var webSocketManager: MeetingWebSocketManager) {

    companion object

    private val TAG: String = "MeetingSocket" + webSocketManager.tagSuffix + "PY"

    private var request: WebSocketRequest? = null

    /** Read under the lock createWebSocket holds: the socket's callbacks may start before newWebSocket returns. */
    @get:Synchronized
    var webSocket: WebSocket? = null

    @Synchronized
    fun createWebSocket(url: String?) {
        LogUtil.d(TAG, "createWebSocket() called with: url = $url")
        request = WebSocketRequest.Builder()
            .url(url)
            .hostTag("meeting")
            .tag(webSocketManager.initParams.tag)
            .listener(webSocketManager)
            .build()

        webSocket = request?.request()
    }

    /**
     * 发送消息
     */
    fun sendWebSocketMessage(text: String?): Boolean {
        LogUtil.d(TAG, "sendWebSocketMessage() called")
        // Goes through the stored request, not the webSocket field, and returns false when
        // createWebSocket has not yet been called.
        return request?.send(text) ?: false
    }

    /**
     * 关闭链接
     */
    fun closeWebSocket(code: Int, reason: String?): Boolean {
        LogUtil.d(TAG, "closeWebSocket() called with: code = $code, reason = $reason")

        val closeRs = request?.close(code, reason) ?: false

        // webSocket is cleared whatever close returned, while request is kept.
        webSocket = null

        return closeRs
    }
}
