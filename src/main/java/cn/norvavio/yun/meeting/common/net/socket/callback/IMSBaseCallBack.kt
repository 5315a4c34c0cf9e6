/*
 * Declares the four raw socket events: opening, closing with a code and reason, failure with a
 * reason, and each incoming text message.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

interface IMSBaseCallBack {
    fun onSocketOpen()

    fun onSocketClosed(code: Int, reason: String)

    fun onSocketFailure(reason: String)

    fun onSocketMessage(text: String)
}
