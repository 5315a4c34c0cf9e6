/*
 * Lists the video streams currently subscribed, by uid and with device names where known, in a
 * floating debug panel at the top-end corner. updateVideoSubscribeInfo takes a possibly null set,
 * treats null as empty, and posts the text from loadSubscribeInfo to the TextView captured in
 * onCreateView. onVideoSubscribeStateChanged only prints the state transition to standard output
 * and does not touch the panel.
 */
package cn.norvavio.yun.meeting.common.debug.ui.panel

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingsdk.R

/**
 * 当前订阅的视频流情况
 */
class VideoSubscribeInfoPanel : BaseDebugPanel {

    private var tvSubscribeInfo: TextView? = null

    constructor(context: Context, windowManager: WindowManager) : super(context, windowManager)

    /**
     * The output is a header with the count, then one line per uid in the set's iteration order.
     * The device name is added only when dataHelper resolves the uid to a user. For example, with
     * {7, 9} where only 7 resolves to "Pad", the text is "当前订阅视频流:2路 \n{ uid:7,device:Pad }\n{
     * uid:9 }\n".
     */
    fun loadSubscribeInfo(subscribeVideos: Set<Int>): String {
        val sb = StringBuilder()
        sb.append("当前订阅视频流:")
            .append(subscribeVideos.size).append("路 ")
            .append("\n")

        subscribeVideos.forEach {
            sb.append("{ uid:").append(it)
            DataEngine.dataHelper.getUserWithAgoraUserID(it)?.let { user ->
                sb.append(",device:").append(user.deviceName)
            }
            sb.append(" }\n")
        }
        return sb.toString()
    }

    override fun onCreateView(context: Context): View {
        val inflate = LayoutInflater.from(context).inflate(R.layout.meetingcommon_layout_video_subscribe_info_panel, null)
        tvSubscribeInfo = inflate.findViewById(R.id.tv_subscribe_info)
        return inflate
    }

    override fun onLayoutParam(): WindowManager.LayoutParams {
        val layoutParam = WindowManager.LayoutParams()
        layoutParam.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParam.gravity = Gravity.END or Gravity.TOP
        return layoutParam
    }

    fun onVideoSubscribeStateChanged(
        channel: String?,
        uid: Int,
        oldState: Int,
        newState: Int,
        elapseSinceLastState: Int
    ) {
        val sb = StringBuilder()
        sb.append("onVideoSubscribeStateChanged: channel=")
            .append(channel)
            .append(" uid=").append(uid)
            .append(" oldState=").append(oldState)
            .append(" newState=").append(newState)
            .append(" elapseSinceLastState=").append(elapseSinceLastState)
        // This goes to stdout rather than LogUtil, and the panel text is left unchanged.
        println(sb.toString())
    }

    fun updateVideoSubscribeInfo(subscribeVideos: Set<Int>?) {
        tvSubscribeInfo?.let {
            // A null set yields "当前订阅视频流:0路 \n".
            it.post { it.text = loadSubscribeInfo(subscribeVideos ?: emptySet()) }
        }
    }
}
