/*
 * A bus event typed by MeetingInfo, the meeting's identity and limits. The companion turns a
 * MeetingInfo back into the server's MeetingGetInfoResponse.Meeting shape for code that takes that
 * type.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse
import java.io.Serializable

/**
 * The meeting's own data: access code, link, theme, limits.
 */
class MeetingInfoBus : NotifyBeanBus<MeetingInfoBus.MeetingInfo>() {

    class MeetingInfo : Serializable {
        var accessCode: String? = null
        var startTime: Long = 0
        var link: MeetingGetInfoResponse.Link? = null
        var roomId: Long = 0
        var chatId: Long = 0
        var meetingTheme: String? = null
        var meetingBooking: MeetingGetInfoResponse.MeetingBooking? = null
        var wpsUserId: String? = null
        var maxUserCountLimit: Int = 0

        override fun toString(): String {
            return "MeetingInfo(accessCode=$accessCode, roomId=$roomId, chatId=$chatId, meetingTheme=$meetingTheme)"
        }
    }

    companion object {
        /** A server-shaped meeting carrying the fields kept here. */
        fun createSimpleMeetingBean(info: MeetingInfo): MeetingGetInfoResponse.Meeting {
            return MeetingGetInfoResponse.Meeting().apply {
                accessCode = info.accessCode
                startTime = info.startTime
                link = info.link
                roomId = info.roomId
                chatId = info.chatId
                meetingBooking = info.meetingBooking
                wpsUserId = info.wpsUserId
                maxUserCountLimit = info.maxUserCountLimit
            }
        }
    }
}
