/*
 * Extends NotifyBeanBus<String> with error details: source, level, message and code.
 */
package cn.norvavio.yun.meeting.common.bean.bus

class FileOpenFailedNotify : NotifyBeanBus<String>(""){
    var from: String = "WSS"
        internal set
    var level: Int = 0
        internal set
    var errorMessage: String = ""
        internal set
    var errorCode: Int = 0
        internal set
}
