/*
 * Builds a multi-line text summary of the local meeting and user identifiers read from
 * DataEngine.dataHelper and shows it in a floating debug panel. The TextView is captured in
 * onCreateView, and updates only reach the screen after that. showMeetingInfo shows the panel and
 * then schedules updateMeetingInfo on the UI thread after 2000 ms. updateMeetingInfo posts the
 * result of loadMeetingInfo to that TextView. onLayoutParam anchors the panel at the top, centred
 * horizontally.
 */
package cn.norvavio.yun.meeting.common.debug.ui.panel

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R

class MeetingInfoStatePanel(context: Context, windowManager: WindowManager) : BaseDebugPanel(context, windowManager) {
    companion object {
        const val TAG = "MeetingInfoStatePanel"
    }

    /**
     * Null until onCreateView runs, so updateMeetingInfo calls made before then do nothing.
     */
    private var tvMeetingInfo: TextView? = null

    /**
     * 格式化会议码
     */
    private fun getFormatAccessCode(accessCode: String?): String? {
        var formAccessCode = accessCode
        // Only codes of exactly 10 characters are grouped as 3-3-4, for example "1234567890"
        // becomes "123 456 7890". Null, empty or other lengths are returned unchanged.
        if (!TextUtils.isEmpty(accessCode) && accessCode!!.length == 10) {
            formAccessCode = StringBuilder()
                .append(accessCode.substring(0, 3))
                .append(" ")
                .append(accessCode.substring(3, 6))
                .append(" ")
                .append(accessCode.substring(6, 10)).toString()
        }
        return formAccessCode
    }

    fun loadMeetingInfo(): String {
        val sb = StringBuilder()
        sb.append("channel:")
        val meetingInfoOL = DataEngine.dataHelper.getMeetingInfo()
        var accessCode: String? = null
        val meetingInfo = meetingInfoOL?.data
        // When there is no meeting info or it has no data, accessCode stays null and the line
        // reads "channel:null".
        if (meetingInfoOL != null && meetingInfo != null) {
            accessCode = meetingInfo.accessCode
        }
        sb.append(getFormatAccessCode(accessCode))
        sb.append("\n")

        sb.append("name:")
        val localUser = DataEngine.dataHelper.getLocalUserValue()
        // A missing local user prints as "name:null".
        sb.append(localUser?.name)
        sb.append("\n")

        sb.append("uid:")
        sb.append(DataEngine.dataHelper.getLocalAgoraUid())
        sb.append("\n")

        sb.append("userId:")
        sb.append(DataEngine.dataHelper.getLocalUserId())
        sb.append("\n")

        sb.append("wpsId:")
        sb.append(DataEngine.dataHelper.getLocalWpsUserId())
        sb.append("\n")

        sb.append("meetingRoomId:")
        // The last field gets no trailing newline.
        sb.append(DataEngine.dataHelper.getLocalMeetingRoomId())
        
        // The same text that is returned is also logged.
        LogUtil.d(TAG, sb.toString())
        return sb.toString()
    }

    override fun onCreateView(context: Context): View? {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.meetingcommon_layout_meeting_info_panel, null)
        tvMeetingInfo = inflate.findViewById(R.id.tv_meeting_info)
        return inflate
    }

    override fun onLayoutParam(): WindowManager.LayoutParams {
        val layoutParam = WindowManager.LayoutParams()
        layoutParam.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        // Shifts the panel 100 px from its horizontally centred position.
        layoutParam.x = 100
        return layoutParam
    }

    fun showMeetingInfo() {
        show()

        // The panel stays in its inflated state for 2000 ms before the first fill.
        ThreadManager.getInstance().runOnUiDelayed({
            updateMeetingInfo()
        }, 2000)
    }

    fun updateMeetingInfo() {
        tvMeetingInfo?.let {
            // Because of post, loadMeetingInfo runs on the view's thread when the message is
            // handled, not at call time.
            it.post { it.text = loadMeetingInfo() }
        }
    }
}
