/*
 * Toast event; by default level is 0, message is empty and the source is "WSS".
 */
package cn.norvavio.yun.meeting.common.bean.bus

class ShowToastNotify : NotifyBeanBus<String>("") {
    var level: Int = 0
        internal set

    var message: String = ""
        internal set

    var from: String = "WSS"
        internal set
}
