/*
 * Bus message with payload and error code; only code 0 succeeds, and the default of -1 fails.
 */
package cn.norvavio.yun.meeting.common.bean.bus

class ResponseBean<T>(eventName: String?) : NotifyBeanBus<T>(eventName) {

    var errorCode: Int = -1
        internal set
    var errorMessage: String = ""
        internal set

    fun isSuccess(): Boolean {
        return errorCode == 0
    }
}
