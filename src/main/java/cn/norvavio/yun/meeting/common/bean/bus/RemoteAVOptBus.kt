/*
 * Bus message for remote mic, camera or whole-room audio operations: the event names the
 * operation, and Data holds the on state, the target user and a tip flag.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

open class RemoteAVOptBus(event: String? = DEFAULT_EVENT) : NotifyBeanBus<RemoteAVOptBus.Data>(event) {


    companion object {

        const val OPT_MIC = "opt_mic"

        const val OPT_CAMERA = "opt_camera"

        //主持人/管理员开启全部静音；
        const val OPT_AUDIO = "opt_audio"
    }

    class Data : Serializable {
        var on: Boolean = false
            internal set


        var userID: String? = null
            internal set

        var needTip: Boolean = true
            internal set

        /**
         * Builds a request map of on and user_id only, so needTip never leaves the object.
         */
        fun map(): MutableMap<String, Any> {
            return HashMap<String, Any>().apply {
                this["on"] = on
                this["user_id"] = userID ?: ""
            }
        }

    }

}
