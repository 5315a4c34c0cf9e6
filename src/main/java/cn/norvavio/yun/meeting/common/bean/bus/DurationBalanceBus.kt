/*
 * Extends NotifyBeanBus with a payload of two Long durations. Both start at 0, only the module can
 * set them, and toString prints them for logging.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

class DurationBalanceBus : NotifyBeanBus<DurationBalanceBus.Data>() {

    class Data : Serializable {
        var duration: Long = 0
            internal set
        var durationFree: Long = 0
            internal set

        override fun toString(): String {
            return "Data(duration=$duration, durationFree=$durationFree)"
        }

    }
}
