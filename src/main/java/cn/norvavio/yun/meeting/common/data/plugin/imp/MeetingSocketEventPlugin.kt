/*
 * Turns socket lifecycle callbacks into SocketEventBus objects and hands each one to the shared
 * data helper from DataEngine. One adapter instance is created per plugin and returned by
 * getMSBaseCallBack, so whoever registers it gets all four events through that same object. A
 * string tag on each bus marks it as open, close, failure or message. Its Data payload carries the
 * close code and reason, the failure reason, or the raw text.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import cn.norvavio.yun.meeting.common.bean.bus.SocketEventBus
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSBaseCallBackAdapter

class MeetingSocketEventPlugin : DataPluginBase() {
    private val socketBaseCallBack = object : MSBaseCallBackAdapter() {
        override fun onSocketClosed(code: Int, reason: String) {
            SocketEventBus().apply {
                this.event = "base_socket_close"
                // A fresh bus is expected to have no Data, so one is created here; the close code
                // and reason then have somewhere to go.
                this.data = this.data ?: SocketEventBus.Data()
                this.data?.closeCode = code
                this.data?.closeReason = reason
                DataEngine.getDataHelper().setSocketEvent(this)
            }
        }

        override fun onSocketFailure(reason: String) {

            SocketEventBus().apply {
                this.event = "base_socket_fail"
                this.data = this.data ?: SocketEventBus.Data()
                this.data?.failReason = reason
                DataEngine.getDataHelper().setSocketEvent(this)
            }
        }

        override fun onSocketMessage(text: String) {
            // The text is passed on as it arrives, wrapped in Data.message without parsing.
            text?.let {
                val socketEventBus = SocketEventBus().apply {
                    this.event = "base_socket_msg"
                }
                val data = SocketEventBus.Data().apply {
                    this.message = it
                }
                socketEventBus.data = data
                DataEngine.getDataHelper().setSocketEvent(socketEventBus)
            }
        }

        override fun onSocketOpen() {
            // The open event is built through the constructor that takes the event name, and it
            // carries no Data payload.
            SocketEventBus("base_socket_open").apply {
                DataEngine.getDataHelper().setSocketEvent(this)
            }
        }
    }

    override fun getMSBaseCallBack(): MSBaseCallBackAdapter {
        return socketBaseCallBack
    }
}
