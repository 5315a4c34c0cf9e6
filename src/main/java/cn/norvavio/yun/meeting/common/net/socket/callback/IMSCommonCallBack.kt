/*
 * Declares handlers for events from a connected TV big-screen: connection changes, control
 * settings, device info and the device going offline.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

import cn.norvavio.yun.meeting.common.bean.server.TVConnectEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVControllerConfigEventBean
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceOfflineBean

/**
 * @Description : TV大屏通知类消息
 */
interface IMSCommonCallBack {
    /**
     * This and the next three handlers share TVConnectEventBean, so which method is called, not
     * the payload type, tells connect, disconnect, reconnect success and reconnect apart.
     */
    fun onTVConnectSuccess(data: TVConnectEventBean)
    fun onTVDisConnectSuccess(data: TVConnectEventBean)
    fun onTVReConnectSuccess(data: TVConnectEventBean)
    fun onTVReconnect(data: TVConnectEventBean)
    /**
     * This and the four handlers after it share TVControllerConfigEventBean; the method chosen is
     * what says whether a message, speaker, audio route, mic or camera setting arrived.
     */
    fun onTVMessage(data: TVControllerConfigEventBean)
    fun onSpeakerSwitch(data: TVControllerConfigEventBean)
    fun onAudioRouteChange(data: TVControllerConfigEventBean)
    fun onMicSwitch(data: TVControllerConfigEventBean)
    fun onCameraSwitch(data: TVControllerConfigEventBean)
    fun onDeviceInfo(data: TVDeviceInfoBean)
    fun onDeviceOffLine(data: TVDeviceOfflineBean)
}
