/*
 * Pairs RTC user switch notification data with a RemoteAVOptBus whose payload is a
 * RemoteAVOptBus.Data, for use through notifyMapper.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.RemoteAVOptBus
import cn.norvavio.yun.meeting.common.bean.server.RTCUserSwitchNotification

open class RemoteAVOptMapper : NotifyDataMapper<RTCUserSwitchNotification.RTCUserSwitchNotificationData,
        RemoteAVOptBus, RemoteAVOptBus.Data>() {
    override fun createNotifyData(): RemoteAVOptBus {
        return RemoteAVOptBus()
    }

    override fun createBusData(): RemoteAVOptBus.Data {
        return RemoteAVOptBus.Data()
    }

    override fun map(serverData: RTCUserSwitchNotification.RTCUserSwitchNotificationData, busData: RemoteAVOptBus.Data): Boolean {
        // Copies nothing into the payload and always returns true, so the bus is marked to be sent
        // with its payload unchanged.
        return true
    }

}
