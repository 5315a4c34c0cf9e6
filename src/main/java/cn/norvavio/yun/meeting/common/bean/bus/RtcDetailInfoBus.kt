/*
 * Bus message that hands RTC session details around: its events ask to sync or renew the token,
 * and RtcInfo carries the local uid, app id, token, channel name, encryption settings, stream
 * limit and access point. Unlike the sibling buses, its constructor takes a non-null event name.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import cn.norvavio.yun.meeting.common.bean.rtc.LocalAccessPoint
import java.io.Serializable

open class RtcDetailInfoBus(eventName: String = DEFAULT_EVENT) :
    NotifyBeanBus<RtcDetailInfoBus.RtcInfo>(eventName) {

    companion object {
        const val RTC_TOKEN_GET = "rtc_token_get" //同步RTC token
        const val RTC_TOKEN_RENEW = "rtc_token_renew" //续订RTC token
    }

    class RtcInfo : Serializable {
        /**
         * Starts at -1 until a sender sets it.
         */
        var localAgoraUid: Long = -1
            internal set
        var agoraAppId: String? = null
            internal set
        var agoraToken: String? = null
            internal set
        var currentAgoraChannelName: String? = null
            internal set
        var encryptionMode: String? = null
            internal set
        var encryptionSecret: String? = null
            internal set
        var maxPushStreamCount = 15 //最大推拉流数
            internal set
        /**
         * Starts as a new LocalAccessPoint rather than null, so readers get an object even when
         * nothing was set.
         */
        var localAccessPoint: LocalAccessPoint? = LocalAccessPoint()
            internal set
        override fun toString(): String {
            return "RtcInfo(localAgoraUid=$localAgoraUid," +
                " agoraAppId=$agoraAppId, agoraToken=$agoraToken," +
                " currentAgoraChannelName=$currentAgoraChannelName, encryptionMode=$encryptionMode," +
                " encryptionSecret=$encryptionSecret, maxPushStreamCount=$maxPushStreamCount," +
                " localAccessPoint=$localAccessPoint)"
        }
    }

}
