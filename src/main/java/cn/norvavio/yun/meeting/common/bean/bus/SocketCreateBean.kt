/*
 * Holds a socket url and a callback adapter, both null by default.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter

data class SocketCreateBean(
    var url: String? = null,
    var callBack: MeetingSocketCallBackAdapter? = null
)
