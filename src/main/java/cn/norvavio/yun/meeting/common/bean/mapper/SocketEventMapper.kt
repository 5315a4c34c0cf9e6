/*
 * Pairs any server data type with a SocketEventBus carrying a SocketEventBus.Data payload.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.SocketEventBus

open class SocketEventMapper<S> : NotifyDataMapper<S, SocketEventBus,
        SocketEventBus.Data>() {
    override fun createNotifyData(): SocketEventBus {
        return SocketEventBus()
    }

    override fun createBusData(): SocketEventBus.Data {
        return SocketEventBus.Data()
    }

    override fun map(serverData: S, busData: SocketEventBus.Data): Boolean {
        // Always returns true without reading serverData, so the bus is always marked to be sent.
        return true
    }
}
