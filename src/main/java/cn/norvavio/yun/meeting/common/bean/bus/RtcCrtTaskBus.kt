/*
 * Bus message for remote device-control tasks. Its string events name the stage: a switch request,
 * the reply to the server, or the handled result. RtcCrtTaskModel carries the target device, the
 * on/off values, the force and check flags, and who sent the task. obtain() returns a bus whose
 * data is already a new model, so callers can fill fields without a null check.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import androidx.annotation.IntDef
import java.io.Serializable

class RtcCrtTaskBus(eventName: String? = DEFAULT_EVENT) :
    NotifyBeanBus<RtcCrtTaskBus.RtcCrtTaskModel>(eventName) {
    companion object {
        const val TASK_SWITCH_DEVICE = "switch.device.off_on"

        // Server 处理结果 端上的回复
        const val TASK_RESPONSE_TO_SERVER = "response.switch.device"

        // 取得远端任务操作结果
        const val TASK_HANDLE_RTC_RESPONSE = "handle.rtc.response"
        /**
         * Source retention means this IntDef only lets lint flag values of what outside the four
         * task constants; nothing is checked at runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(TASK_SWITCH_AUDIO, TASK_SWITCH_MIC, TASK_SWITCH_SPEAKER,TASK_SWITCH_CAMERA)
        annotation class TaskMode

        const val TASK_SWITCH_AUDIO = 0b01 // 关闭/打开全部静音
        const val TASK_SWITCH_MIC = 0b10 //关闭/打开麦克风设备
        const val TASK_SWITCH_SPEAKER = 0b11 //关闭/打开扬声器设备
        const val TASK_SWITCH_CAMERA = 0b100//关闭/打开camera设备


        fun obtain(): RtcCrtTaskBus {
            return RtcCrtTaskBus().apply {
                data = RtcCrtTaskModel()
            }
        }

    }


    class RtcCrtTaskModel : Serializable {
        @TaskMode
        var what = 0
            internal set

        var open = false
            internal set

        //是否需要检查设备权限
        var isNeedCheckLocalDevice = false
            internal set

        // 真正要操作的值
        var isNeedOpenMic = false
            internal set

        var isNeedOpenSpeaker = false
            internal set

        // 强制操作
        var isForcedOpera = false
            internal set

        var senderUserId: String = ""
            internal set
        var senderWpsUserId: Long? = -1
            internal set


        //消息来自于会议室，发送给会议室
        var senderMeetingRoomId: Long? = -1L
            internal set

        //请求ID
        var requestId: String = ""
            internal set

        /**
         * Picks a reply key from the sender: a positive senderWpsUserId wins, then a positive
         * senderMeetingRoomId, else 0. For example, user id -1 and room id 42 gives 42.
         */
        fun getCombUserUniqueKey(): Long? {
            return if (senderWpsUserId!! > 0) {
                senderWpsUserId
            } else if (senderMeetingRoomId!! > 0) {
                senderMeetingRoomId
            } else {
                0L
            }
        }

        override fun toString(): String {
            return "RtcCrtTaskModel(what=$what, open=$open, isNeedCheckLocalDevice=$isNeedCheckLocalDevice, isNeedOpenMic=$isNeedOpenMic," +
                " isNeedOpenSpeaker=$isNeedOpenSpeaker, isForcedOpera=$isForcedOpera, senderUserId=$senderUserId," +
                " senderWpsUserId=$senderWpsUserId, requestId=$requestId)"
        }
    }

}
