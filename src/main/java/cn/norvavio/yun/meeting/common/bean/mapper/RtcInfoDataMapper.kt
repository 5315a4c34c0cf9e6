/*
 * Pairs any server data type with an RtcDetailInfoBus whose payload is an RtcDetailInfo RtcInfo.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.RtcDetailInfoBus

open class RtcInfoDataMapper<S> : NotifyDataMapper<S,
        RtcDetailInfoBus, RtcDetailInfoBus.RtcInfo>() {
    override fun createNotifyData(): RtcDetailInfoBus {
        return RtcDetailInfoBus()
    }

    override fun createBusData(): RtcDetailInfoBus.RtcInfo {
        return RtcDetailInfoBus.RtcInfo()
    }

    override fun map(serverData: S, busData: RtcDetailInfoBus.RtcInfo): Boolean {
        // Ignores the server data and always returns true, so the bus is sent with its payload
        // unchanged.
        return true
    }
}
