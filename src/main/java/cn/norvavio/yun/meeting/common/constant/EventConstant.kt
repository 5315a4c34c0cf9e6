/*
 * Keeps event name strings as compile-time constants in a companion object, so callers use
 * EventConstant.RTC_JOINED without creating an instance.
 */
package cn.norvavio.yun.meeting.common.constant

class EventConstant {
    /**
     * Being const, each value is inlined where it is used and can serve in annotations or as a
     * when branch label.
     */
    companion object {
        //远端用户在rtc房间内的加入
        const val RTC_JOINED = "rtc.joined"

        //远端用户离开了rtc房间
        const val RTC_LEAVE_CHANNEL = "rtc.leave.channel"

        /**
        DURATION_FREE_TIME 用于自由会议时长监听。
         */
        const val DURATION_FREE_TIME = "duration.free.time"

        /**
        targetMultiDeviceLeaveMeeting 用于多设备离会。
         */
        const val TARGET_MULTI_DEVICE_LEAVE_MEETING = "device.user.leave.meeting"

        /**
        USER_RTC_DEVICE_CHANGE 用户rtc更改了连接设备
         */
        const val USER_RTC_DEVICE_CHANGE = "user.rtc-device.change"

        /**
        USER_RTC_DEVICE_UPDATE 用户rtc连接情况更新
         */
        const val USER_RTC_DEVICE_UPDATE = "user.rtc-device.update"

        //重命名用户之后发送的广播
        const val RENAME_USER_RESULT = "rename.user.result"

        //会议关闭之后收到的广播
        const val MEETING_CLOSE = "meeting.close"

        //某个用户离开会议之后收到的广播（包括自己）
        const val MEETING_USER_LEAVE = "meeting.user.leave"
    }
}
