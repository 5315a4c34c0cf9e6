package cn.norvavio.yun.meeting.common.bean.bus

/**
 * Elements may be null, so each entry needs a null check before use.
 */
open class MultiDeviceListBus : NotifyBeanBus<List<MeetingUserBean?>> {
    constructor() : this("")
    constructor(busEvent: String) : super(busEvent)
}
