package cn.norvavio.yun.meeting.common.bean.bus

/**
 * The devices of the local user, one entry per device.
 */
open class MultiDeviceListBus : NotifyBeanBus<MutableList<MeetingUserBean>> {
    constructor() : this("")
    constructor(busEvent: String) : super(busEvent)
}
