/*
 * Pairs a ScreenCastStatus input with a ScreenCastStatusBus whose payload is another
 * ScreenCastStatus.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.ScreenCastStatusBus

open class ScreenCastMapper : NotifyDataMapper<ScreenCastStatusBus.ScreenCastStatus,
        ScreenCastStatusBus, ScreenCastStatusBus.ScreenCastStatus>() {
    override fun createNotifyData(): ScreenCastStatusBus {
        return ScreenCastStatusBus()
    }

    override fun createBusData(): ScreenCastStatusBus.ScreenCastStatus {
        return ScreenCastStatusBus.ScreenCastStatus()
    }

    override fun map(serverData: ScreenCastStatusBus.ScreenCastStatus, notifyBus: ScreenCastStatusBus.ScreenCastStatus): Boolean {
        // Nothing is copied from serverData into notifyBus; returning true only marks the bus to
        // be sent.
        return true
    }
}
