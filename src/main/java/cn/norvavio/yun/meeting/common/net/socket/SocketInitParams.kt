/*
 * Holds the socket settings, with the ping command, log tag, TV switch and tag suffix; toString
 * prints only pingCommand and isTV.
 */
package cn.norvavio.yun.meeting.common.net.socket

data class SocketInitParams(
    var pingCommand: String = "ws.ping",
    var tag: String = "MeetingWebSocket",
    var isTV: Boolean = false,
    var tagSuffix: String = "",
) {
    override fun toString(): String {
        return "SocketInitParams(pingCommand='$pingCommand'),isTv=$isTV"
    }
}
