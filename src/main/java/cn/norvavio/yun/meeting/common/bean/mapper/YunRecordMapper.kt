/*
 * Pairs any server data type with a YunRecordInfoBus whose payload is a
 * YunRecordInfoBus.YunRecordInfo.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.YunRecordInfoBus

open class YunRecordMapper<S> : NotifyDataMapper<S, YunRecordInfoBus,
        YunRecordInfoBus.YunRecordInfo>() {
    override fun createNotifyData(): YunRecordInfoBus {
        return YunRecordInfoBus()
    }

    override fun createBusData(): YunRecordInfoBus.YunRecordInfo {
        return YunRecordInfoBus.YunRecordInfo()
    }

    override fun map(serverData: S, busData: YunRecordInfoBus.YunRecordInfo): Boolean {
        // Leaves the payload untouched and always returns true, so notifyMapper marks the bus to
        // be sent.
        return true
    }
}
