/*
 * Posts host-facing notices about camera streams on the default EventBus. Each of the three
 * companion helpers builds a fresh event, sets its kind from one of the string constants and posts
 * it, so subscribers switch on event and read data. Only the open-camera-failure notice carries a
 * payload, which is the member's user id.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import cn.norvavio.yun.meetingbase.util.LogUtil
import org.greenrobot.eventbus.EventBus

class OpenCameraNotifyHostEvent {

    companion object {
        const val TAG = "OpenCameraNotifyHostEvent"

        const val STREAM_NUM_REACH_MAX = "stream_num_reach_max"
        const val STREAM_NUM_REACH_MAX_CONFIRM = "stream_num_reach_max_confirm"
        const val OPEN_CAMERA_FAILED = "open_camera_failed"

        fun notifyHostMaxStream() {
            LogUtil.i(TAG, "notifyHostMaxStream()")
            EventBus.getDefault().post(OpenCameraNotifyHostEvent().apply { event = STREAM_NUM_REACH_MAX })
        }

        fun notifyHostMaxStreamConfirm() {
            LogUtil.i(TAG, "notifyHostMaxStreamConfirm()")
            EventBus.getDefault()
                .post(OpenCameraNotifyHostEvent().apply { event = STREAM_NUM_REACH_MAX_CONFIRM })
        }

        fun notifyHostMemberOpenCameraFailed(userId: String?) {
            // A null user id posts nothing, so subscribers never get a failure notice without a
            // member id.
            userId?.let {
                LogUtil.i(TAG, "notifyHostMemberOpenCameraFailed : $it")
                EventBus.getDefault()
                    .post(OpenCameraNotifyHostEvent().apply {
                        event = OPEN_CAMERA_FAILED
                        data = it
                    })
            }
        }

        /**
         * Runtime retention keeps this marker on event visible to reflection; it has no parameters
         * and restricts no values by itself.
         */
        @Retention(AnnotationRetention.RUNTIME)
        annotation class HostOperaType
    }

    @HostOperaType
    var event: String = ""
        internal set

    var data: String? = null
        internal set

    override fun toString(): String {
        return "OpenCameraNotifyHostEvent(event='$event', data=$data)"
    }

}
