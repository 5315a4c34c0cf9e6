/*
 * Screen-share event bus whose payload type is Data. The event name chooses a companion constant
 * from one of three groups: "bus_" constants for the share starting, ending or changing sharer,
 * "notify_" constants for UI updates, and "response_" constants for answers about tokens, joining
 * and leaving rtc, and state. Data records whether a share is running and whether this client is
 * the sharer, along with the token, the channel name and the sharer's rtc and account ids. Its
 * setters are internal, so code in other modules can only read it.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

class ScreenShareBeanBus(event: String = "") :
    NotifyBeanBus<ScreenShareBeanBus.Data>(event) {

    companion object {
        // 有人开始共享
        const val BUS_START_SHARE = "bus_start_share"
        // 有人结束共享
        const val BUS_END_SHARE = "bus_end_share"
        // 共享人员切换
        const val BUS_SHARE_USER_CHANGE = "bus_share_user_change"

        // 通知UI状态改变
        const val NOTIFY_SCREEN_SHARE_STATE_CHANGE = "notify_screen_share_state_change"

        // 通知UI用户切换
        const val NOTIFY_SCREEN_SHARE_USER_SWITCH = "notify_screen_share_user_switch"

        // 响应 返回tokenId
        const val RESPONSE_SCREEN_SHARE_GET_TOKEN_ID = "response_screen_share_get_token_id"

        // 响应 加入rtc
        const val RESPONSE_SCREEN_SHARE_JOIN_RTC = "response_screen_share_join_rtc"

        // 响应 离开rtc
        const val RESPONSE_SCREEN_SHARE_LEAVEL = "response_screen_share_leavel"

        // 响应 重新获取tokenId
        const val RESPONSE_SCREEN_SHARE_RE_GET_TOKEN = "response_screen_share_re_get_token"

        // 响应状态变化
        const val RESPONSE_SCREEN_SHARE_STATE_CHANGE = "response_screen_share_state_change"
    }


    class Data : Serializable {

        // 是否正在共享
        var isShareIng: Boolean = false
            internal set

        // 是否是我们客户端自己共享
        var isLocalShareIng: Boolean = false
            internal set

        /**
         * token and channelName start as null, not as empty strings, so readers must null-check
         * them.
         */
        var token: String? = null
            internal set
        var channelName: String? = null
            internal set

        // 对应于rtc的id
        var rtcUserId: Int = -1
            internal set

        // 共享用户的 wpsUserId
        var wpsUserId: Long = -1
            internal set

        // 共享用户的 userId
        var userId: String? = ""
            internal set

        override fun toString(): String {
            return "Data(isShareIng=$isShareIng, isLocalShareIng=$isLocalShareIng, token=$token, channelName=$channelName, rtcUserId=$rtcUserId, wpsUserId=$wpsUserId, userId=$userId)"
        }


    }

}
