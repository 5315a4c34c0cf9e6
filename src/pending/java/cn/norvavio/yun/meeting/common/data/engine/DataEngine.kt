package cn.norvavio.yun.meeting.common.data.engine

import cn.norvavio.yun.meeting.common.data.DataHelper
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingApplySpeakPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingFilesSharePlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingInfoPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingRightPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingScreenSharePlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingSocketEventPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingUserInfoPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingUserListPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.MultiDevicesPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.OtherEventPlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.RtcMessagePlugin
import cn.norvavio.yun.meeting.common.data.plugin.imp.YunRecordPlugin
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager

/**
 * The meeting state store: one DataHelper, fed by the plugins once they are attached to the
 * meeting websocket.
 */
object DataEngine {

    @JvmField
    val dataHelper = DataHelper()

    fun getDataHelper(): DataHelper = dataHelper

    private val plugins: List<DataPluginBase> by lazy {
        listOf(
            MeetingSocketEventPlugin(), MeetingInfoPlugin(), MeetingUserListPlugin(),
            MeetingUserInfoPlugin(), MeetingRightPlugin(), MeetingApplySpeakPlugin(),
            MeetingScreenSharePlugin(), MeetingFilesSharePlugin(), RtcMessagePlugin(),
            YunRecordPlugin(), MultiDevicesPlugin(), OtherEventPlugin()
        )
    }

    /** Lets every plugin hear the given meeting socket. */
    fun attach(manager: MeetingWebSocketManager) {
        plugins.forEach { if (!manager.callBacks.contains(it)) manager.addCallback(it) }
    }

}
