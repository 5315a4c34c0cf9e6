/*
 * Base class for common-message handling; it holds a listener list and a Gson instance for
 * subclasses.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage

import com.google.gson.Gson

abstract class MSBaseCommonCallbackAdapter(
    var mCallBacks: List<MeetingSocketCallBackAdapter>? =
        null
) {
    /**
     * One Gson instance per adapter, created at construction, available for subclasses to parse
     * message text.
     */
    val gson = Gson()

    /**
     * Does nothing by default; subclasses override it to handle a BaseResponseMessage together
     * with the msg string.
     */
    open fun onDefault(data: BaseResponseMessage, msg: String) {}
}
