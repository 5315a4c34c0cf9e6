/*
 * Contract of a single meeting websocket: open it with a URL and callback, close it, reconnect,
 * send text, and report whether it is connected or active.
 */
package cn.norvavio.yun.meeting.common.net.socket

import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter

/**
 * Commands of one meeting websocket connection.
 */
interface IMeetingWebSocket {
    fun createWebSocket(url: String, cb: MeetingSocketCallBackAdapter?)

    fun closeWebSocket(clearCallback: Boolean)

    fun forceCloseWebSocket()

    fun reconnect()

    fun reconnectRightNow()

    fun sendWebSocketMessage(text: String): Boolean

    fun isConnected(): Boolean

    fun isActive(): Boolean
}
