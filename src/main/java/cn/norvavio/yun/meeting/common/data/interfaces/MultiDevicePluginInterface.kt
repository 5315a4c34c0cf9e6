/*
 * Declares the one callback a multi-device plugin implements to react to an RTC device change.
 */
package cn.norvavio.yun.meeting.common.data.interfaces

import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationRtcDeviceChange

/**
 * 多设备接口
 */
interface MultiDevicePluginInterface {
    fun onRtcDeviceChange(notificationRtcDeviceChange: NotificationRtcDeviceChange)
}
