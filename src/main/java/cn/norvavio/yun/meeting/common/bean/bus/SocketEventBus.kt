/*
 * Socket event bus whose event name is one of the open, message, fail or close constants, with a
 * Data payload. Data has a field for each kind of event: message text, close code and reason, and
 * failure reason, all with internal setters.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

/**
 * describe: socket 事件的通道
 */
class SocketEventBus(event: String = "") : NotifyBeanBus<SocketEventBus.Data>(event) {

    companion object {
        /**
         * baseSocket打开
         */
        const val BASE_SOCKET_OPEN = "base_socket_open"

        const val BASE_SOCKET_MSG = "base_socket_msg"

        const val BASE_SOCKET_FAIL = "base_socket_fail"

        const val BASE_SOCKET_CLOSE = "base_socket_close"
    }


    class Data : Serializable {

        var message: String? = ""
            internal set
        /**
         * -1 marks a close code that was never set; the string fields start as empty strings
         * rather than null.
         */
        var closeCode: Int = -1
            internal set
        var closeReason: String? = ""
            internal set
        var failReason: String? = ""
            internal set
        override fun toString(): String {
            return "Data(message=$message, closeCode=$closeCode, closeReason=$closeReason, failReason=$failReason)"
        }

    }

}
