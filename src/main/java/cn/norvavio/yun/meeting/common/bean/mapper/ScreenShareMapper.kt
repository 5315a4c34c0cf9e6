/*
 * Pairs any server data type with a ScreenShareBeanBus whose payload is a ScreenShareBeanBus.Data.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.ScreenShareBeanBus

open class ScreenShareMapper<S> : NotifyDataMapper<S, ScreenShareBeanBus,
        ScreenShareBeanBus.Data>() {

    override fun createNotifyData(): ScreenShareBeanBus {
        return ScreenShareBeanBus()
    }

    override fun createBusData(): ScreenShareBeanBus.Data {
        return ScreenShareBeanBus.Data()
    }

    override fun map(serverData: S, busData: ScreenShareBeanBus.Data): Boolean {
        // Fills nothing and always returns true, so notifyMapper sends the payload as it was.
        return true
    }

}
