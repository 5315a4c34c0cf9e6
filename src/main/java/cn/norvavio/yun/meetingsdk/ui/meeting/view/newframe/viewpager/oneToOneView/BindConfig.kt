/*
 * Holds display options for one user view: corner radius, role and network-status visibility,
 * render mode and pulled stream type.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.oneToOneView

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCPullStreamParam
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCRenderMode

class BindConfig(
    var roundCorner: Int = 4,
    var roleShow: Boolean = true,
    var netStatusShow: Boolean = true,
    var renderMode: KSRTCRenderMode? = null,
    var streamType: KSRTCPullStreamParam.StreamType? = null
)
