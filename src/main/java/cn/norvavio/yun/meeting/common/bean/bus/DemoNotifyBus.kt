/*
 * Extends NotifyBeanBus, passing "Demo", with a payload that holds one string.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

class DemoNotifyBus : NotifyBeanBus<DemoNotifyBus.Demo>("Demo") {

    class Demo : Serializable {
        var demoStr: String = ""
            internal set
    }

}
