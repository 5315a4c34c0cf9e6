package cn.norvavio.yun.meeting.common.data.plugin

import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter

/**
 * A part of the meeting state store: it listens to the meeting socket and writes what it hears
 * into DataEngine.dataHelper.
 */
abstract class DataPluginBase : MeetingSocketCallBackAdapter() {

    protected val TAG: String = javaClass.simpleName

    /** The user left the meeting: drop what this plugin keeps for it. */
    open fun destroyFromMeeting() {}

    /** The store is torn down. */
    open fun destroy() {}
}
