/*
 * Shows a tip above an anchor view saying the meeting has reached its member limit. It reuses the
 * microphone-mute tip layout and replaces that layout's text with the max-member string.
 * createDevicePopMenu builds the window, and showPopUpMenu then works out the offsets and the
 * position of the card's pointer triangle from the anchor's measured size. The companion's
 * showPopWindow does the whole sequence and returns the instance so the caller can keep or dismiss
 * it.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity
import cn.norvavio.yun.meetingsdk.widget.ShadowViewCard

/**
 * 达到最大参会人数时提示
 */
class MaxMemberTipPopupWindow(activity: Activity) : PopMenuToolBase(activity){

    /**
     * If activity is null, returns without a window, and showPopUpMenu then has nothing to show.
     */
    fun createDevicePopMenu(): MaxMemberTipPopupWindow {
        if (activity == null) return this
        val layoutGravity = LayoutGravity(LayoutGravity.TO_BOTTOM or LayoutGravity.ALIGN_LEFT)
        layoutGravity.horiGravity = 256
        layoutGravity.vertGravity = 128
        this.layoutGravity = layoutGravity
        window = object :CommonPopupWindow(activity,
            R.layout.meetingsdk_layer_meeting_microphone_mute_tip_popup,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT){
            override fun initView() {
                val contentView = this.contentView
                if (contentView != null) {
                    val tvTip = contentView.findViewById<TextView>(R.id.tv_tip)
                    if (tvTip != null) {
                        tvTip.setText(R.string.meetingsdk_max_member_count_tip)
                    }
                }
            }

            override fun initEvent() {
            }
        }
        return this
    }

    /**
     * The offsets come from the anchor's measured size, so the anchor has to be laid out first.
     * Example at density 2 with an anchor 100 px wide and 80 px high: offsetY = 150 + 80 = 230 and
     * offsetX = 32 + 50 = 82, and both are applied as negative values, moving the popup up and to
     * the left.
     */
    fun showPopUpMenu(destView: View?) {
        if (destView == null || activity == null) return
        // 相对于目标view的上移动距离
        val offsetY =  Dp2Px.convert(activity, 75f) + destView.measuredHeight * 1
        // 相对于目标view的左移动距离
        val offsetX = Dp2Px.convert(activity,16f) + destView.measuredWidth/2

        // 计算小三角形位置
        val contentView = window?.contentView
        val viewCard = contentView?.findViewById<ShadowViewCard>(R.id.v_more_panel)

        // The triangle sits on the card's bottom edge, pointing down at the anchor. Its x is 165dp
        // minus half the anchor width; at density 2 with a 100 px anchor that is 330 - 50 = 280
        // px.
        viewCard?.setTriangleInfo(Gravity.BOTTOM, Dp2Px.convert(activity,165f) - destView.measuredWidth/2,Dp2Px.convert(activity,8f),Dp2Px.convert(activity,8f))

        window?.let {
            layoutGravity?.let { gravity ->
                it.showBashOfAnchor(destView,
                    gravity,-offsetX,-offsetY,false)
            }
        }
    }


    companion object{
        /**
         * Returns null, showing nothing, when either argument is null. Otherwise it creates and
         * shows the tip and returns it.
         */
        fun showPopWindow(activity: Activity?, destView: View?): MaxMemberTipPopupWindow? {
            if (destView == null) return null
            if (activity != null) {
                val tipPopupWindow = MaxMemberTipPopupWindow(activity).createDevicePopMenu()
                tipPopupWindow.showPopUpMenu(destView)
                LogUtil.d(MaxMemberTipPopupWindow::class.java.simpleName, "hashCode : ${tipPopupWindow.hashCode()}")
                return tipPopupWindow
            }
            return null
        }
    }

}
