/*
 * Routes TV-related common socket messages by their command string to typed event callbacks, then
 * passes each event on to the registered callbacks. onDefault picks the bean class from the
 * command, parses the raw text with gson into that class and calls the matching event method. Each
 * event method then hands the same bean to every registered callback whose common callback is an
 * MSTVCommonCallbackAdapter and skips all others.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

import cn.norvavio.yun.meeting.common.bean.server.TVDeviceAppUpgradeBean
import cn.norvavio.yun.meeting.common.bean.server.TVListenerOfflineEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVListenerOnlineEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVQRScanEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVResponseCommonMsgBean
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.util.LogUtil

/**
 * des tv socket Common 类通知回调
 *
 */
open class MSTVCommonCallbackAdapter(callBacks: List<MeetingSocketCallBackAdapter>? = null) :
    MSBaseCommonCallbackAdapter(callBacks), IMSTvCommonCallback {

    companion object {
        const val TAG = "MSTVCommonCallbackAdapt"
    }

    /**
     * Receives the already parsed envelope together with the raw text, and the raw text is parsed
     * a second time into the bean for that command. A parse error, or an exception thrown by any
     * downstream callback, is caught and printed, so a bad message ends only its own delivery.
     */
    override fun onDefault(data: BaseResponseMessage, msg: String) {
        LogUtil.i(TAG, "onDefault: $msg")
        try {
            when (data?.command) {
                "listener-online" -> {
                    onLinkDeviceOnline(
                        gson.fromJson(
                            msg,
                            TVListenerOnlineEventBean::class.java
                        )
                    )
                }
                "meeting.room.device.app.upgrate" -> {
                    onDeviceAppUpgrade(
                        gson.fromJson(
                            msg,
                            TVDeviceAppUpgradeBean::class.java
                        )
                    )
                }
                "listener-offline" -> {
                    onLinkDeviceOffLine(
                        gson.fromJson(
                            msg,
                            TVListenerOfflineEventBean::class.java
                        )
                    )
                }
                "qr-scan-event" -> {
                    onScanEvent(gson.fromJson(msg, TVQRScanEventBean::class.java))
                }
                else -> {
                    onSendMessage(gson.fromJson(msg, TVResponseCommonMsgBean::class.java))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 二维码扫码到连接成功期间事件
     */
    override fun onScanEvent(data: TVQRScanEventBean) {
        // If mCallBacks is null the event is dropped. The safe cast skips any callback whose
        // common callback is null or is not a TV adapter.
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSTVCommonCallbackAdapter)?.onScanEvent(data)
        }
    }

    override fun onSendMessage(data: TVResponseCommonMsgBean<*>) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSTVCommonCallbackAdapter)?.onSendMessage(data)
        }
    }

    /**
     * 设备A 链接上设备B 通知
     */
    override fun onLinkDeviceOnline(data: TVListenerOnlineEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSTVCommonCallbackAdapter)?.onLinkDeviceOnline(data)
        }
    }

    /**
     * 设备A 和设备B 断开链接事件通知
     */
    override fun onLinkDeviceOffLine(data: TVListenerOfflineEventBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSTVCommonCallbackAdapter)?.onLinkDeviceOffLine(data)
        }
    }

    override fun onDeviceAppUpgrade(data: TVDeviceAppUpgradeBean) {
        mCallBacks?.forEach {
            (it.getMSCommonCallBack() as? MSTVCommonCallbackAdapter)?.onDeviceAppUpgrade(data)
        }
    }

}
