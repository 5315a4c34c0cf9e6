/*
 * Abstract mapper that ties server data of any type S to MeetingFileBus by providing factories for
 * the bus object and its MeetingFile payload.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus

abstract class MeetingFileDataMapper<S> :
        NotifyDataMapper<S, MeetingFileBus, MeetingFileBus.MeetingFile>() {

    override fun createNotifyData(): MeetingFileBus {
        return MeetingFileBus()
    }

    override fun createBusData(): MeetingFileBus.MeetingFile {
        return MeetingFileBus.MeetingFile()
    }

    override fun map(serverData: S, busData: MeetingFileBus.MeetingFile): Boolean {
        // TODO 转化处理
        return true
    }
}
