/*
 * Event carrier whose payload is a mutable CombUser list; LIST_CREATE names the list-created
 * event.
 */
package cn.norvavio.yun.meeting.common.bean.bus

class MeetingUserListBus : NotifyBeanBus<MutableList<CombUser>> {
    constructor() : this("")

    constructor(busEvent: String) : super(busEvent)

    companion object {
        /**
         * 列表创建完成消息
         */
        const val LIST_CREATE = "list.create"
    }
}
