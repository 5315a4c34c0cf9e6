/*
 * Abstract mapper that ties server data of any type S to MeetingControlStateBus. It provides the
 * factories for the bus object and its MeetingControlState payload, and leaves the choice of S to
 * subclasses.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus

abstract class MeetingControlStateMapper<S> :
        NotifyDataMapper<S, MeetingControlStateBus, MeetingControlStateBus.MeetingControlState>() {

    override fun createNotifyData(): MeetingControlStateBus {
        return MeetingControlStateBus()
    }

    override fun createBusData(): MeetingControlStateBus.MeetingControlState {
        return MeetingControlStateBus.MeetingControlState()
    }

    override fun map(serverData: S, busData: MeetingControlStateBus.MeetingControlState): Boolean {
        // TODO 转化处理
        return true
    }
}
