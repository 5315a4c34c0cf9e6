/*
 * Carries an event name and an optional string payload, which the companion's helpers fill in and
 * post on the default EventBus for subscribers to match by name.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import org.greenrobot.eventbus.EventBus

class MultiLinkDeviceEvent {
    /**
     * 事件
     */
    var event: String = ""
        internal set
    var data: String? = null
        internal set

    override fun toString(): String {
        return "MultiLinkDeviceEvent(event='$event', data=$data)"
    }

    companion object {
        // 开启麦克风
        const val OPEN_MICRO = "open_micro"

        // 开启摄像头
        const val OPEN_CAMERA = "open_camera"

        // 开启音频
        const val OPEN_AUDIO = "open_audio"

        // rtc 开启事件
        const val LINK_USER_RTC_ON = "link_user_rtc_on"

        /**
         * Marks the parameter of onLinkUserRtcOn and is kept at runtime; by itself it does not
         * restrict which strings are passed.
         */
        @Retention(AnnotationRetention.RUNTIME)
        annotation class RtcOperaType

        /**
         * 发送 rtc 开启事件
         */
        fun onLinkUserRtcOn(@RtcOperaType type: String?) {
            // A null type posts nothing; otherwise the type string becomes the payload of a
            // LINK_USER_RTC_ON event.
            type?.let {
                val event = MultiLinkDeviceEvent()
                event.event = LINK_USER_RTC_ON
                event.data = type
                EventBus.getDefault().post(event)
            }
        }

        /**
         * 发送用户离开会议事件
         */
        fun sendNotificationLeaveMeeting(userId: String?) {
            userId?.let {
                val event = MultiLinkDeviceEvent()
                // This event name is a literal rather than one of the constants above, so
                // subscribers must match this exact string.
                event.event = "device.user.leave.meeting"
                event.data = userId
                EventBus.getDefault().post(event)
            }
        }
    }
}
