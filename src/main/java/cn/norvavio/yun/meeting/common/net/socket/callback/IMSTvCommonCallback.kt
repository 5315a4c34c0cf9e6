/*
 * Declares handlers for messages about linked devices: a common message wrapper holding a payload
 * of any type, app upgrades, QR scan events and devices going online or offline.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

import cn.norvavio.yun.meeting.common.bean.server.TVDeviceAppUpgradeBean
import cn.norvavio.yun.meeting.common.bean.server.TVListenerOfflineEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVListenerOnlineEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVQRScanEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVResponseCommonMsgBean

/**
 * @Description : 连接设备消息类消息
 */
interface IMSTvCommonCallback {
    /**
     * 摄控连接检测通知  统一的通知消息
     */
    fun onSendMessage(data: TVResponseCommonMsgBean<*>)

    fun onDeviceAppUpgrade(data: TVDeviceAppUpgradeBean)

    // 扫码相关
    fun onScanEvent(data: TVQRScanEventBean)
    /**
     * Online and offline events use separate bean types, unlike the TV link responses, which share
     * TVDeviceOfflineBean.
     */
    fun onLinkDeviceOnline(data: TVListenerOnlineEventBean)
    fun onLinkDeviceOffLine(data: TVListenerOfflineEventBean)
}
