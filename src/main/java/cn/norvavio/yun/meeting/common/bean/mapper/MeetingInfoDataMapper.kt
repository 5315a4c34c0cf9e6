/*
 * Ties server data S to MeetingInfoBus and supplies factories for the bus and its MeetingInfo
 * payload.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus

open class MeetingInfoDataMapper<S> :
        NotifyDataMapper<S, MeetingInfoBus, MeetingInfoBus.MeetingInfo>() {

    override fun createBusData(): MeetingInfoBus.MeetingInfo {
        return MeetingInfoBus.MeetingInfo()
    }

    override fun createNotifyData(): MeetingInfoBus {
        return MeetingInfoBus()
    }

    /**
     * Returns false without touching busData; a subclass has to override this to do any
     * conversion.
     */
    override fun map(serverData: S, busData: MeetingInfoBus.MeetingInfo): Boolean {
        return false
    }

}
