/*
 * Binds server data of any type S to DurationBalanceBus by supplying the factories for the bus
 * object and its Data payload to the NotifyDataMapper parent.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.DurationBalanceBus

open class DurationBalanceMapper<S> :
        NotifyDataMapper<S, DurationBalanceBus, DurationBalanceBus.Data>() {

    override fun createNotifyData(): DurationBalanceBus {
        return DurationBalanceBus()
    }

    override fun createBusData(): DurationBalanceBus.Data {
        return DurationBalanceBus.Data()
    }

    override fun map(serverData: S, busData: DurationBalanceBus.Data): Boolean {
        // TODO 转化处理
        return true
    }

}
