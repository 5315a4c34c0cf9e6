/*
 * Declares the listener pair for item expose and unexpose events.
 */
package cn.norvavio.yun.meeting.common.view.widget.expose

interface ExposeMonitorCallback {
    //曝光回调
    fun onExpose(
        exposeInfo: ExposeInfo
    )

    //取消曝光回调
    fun onUnExpose(
        exposeInfo: ExposeInfo
    )
}
