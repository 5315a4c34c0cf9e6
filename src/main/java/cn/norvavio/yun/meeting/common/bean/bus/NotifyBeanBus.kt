/*
 * Generic base for bus messages: an event key set at construction names the message kind, a typed
 * data payload travels with it, and both can be written only inside the module.
 */
package cn.norvavio.yun.meeting.common.bean.bus

open class NotifyBeanBus<D>(event: String? = DEFAULT_EVENT) : BaseBeanBus() {

    companion object {
        const val DEFAULT_EVENT: String = ""

    }

    //发送
    internal var isSend: Boolean = true
    var event: String? = null
        internal set
    var data: D? = null
        /**
         * 赋值，不需要每次生成新的data对象
         */
        internal set

    init {
        isSend = true
        this.event = event
    }

    override fun toString(): String {
        return "NotifyBeanBus(isSend=$isSend, event=$event, data=$data)"
    }

}
