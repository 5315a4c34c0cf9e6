/*
 * Shows a one-time microphone-mute tip next to an anchor view, either above it or below it.
 * createDevicePopMenu builds the window from the tip layout and changes nothing in the layout.
 * After that, showPopUpMenu places the tip above the anchor, and showPopUpMenuDown places it below
 * and points the card's triangle up at the anchor. checkAndShowPopWindow runs both steps, but only
 * while a shared-preference flag for the current user id is still true.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.SharedPrefsUtils
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity
import cn.norvavio.yun.meetingsdk.widget.ShadowViewCard

class MicrophoneMuteTipPopupWindow(activity: Activity) : PopMenuToolBase(activity){

    /**
     * If activity is null, returns without a window, so any show call that follows does nothing.
     */
    fun createDevicePopMenu(): MicrophoneMuteTipPopupWindow {
        if (activity == null) return this
        val layoutGravity = LayoutGravity(LayoutGravity.TO_BOTTOM or LayoutGravity.ALIGN_LEFT)
        layoutGravity.horiGravity = 256
        layoutGravity.vertGravity = 128
        this.layoutGravity = layoutGravity
        window = object :CommonPopupWindow(activity,R.layout.meetingsdk_layer_meeting_microphone_mute_tip_popup, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT){
            override fun initView() {
            }

            override fun initEvent() {
            }
        }
        return this
    }

    /**
     * Uses the same placement as the max-member tip: up by 75dp plus the anchor height, and left
     * by 16dp plus half the anchor width. Unlike showPopUpMenuDown, it leaves the triangle
     * unchanged.
     */
    fun showPopUpMenu(destView: View?) {
        if (destView == null || activity == null) return
        // 相对于目标view的上移动距离
        val offsetY =  Dp2Px.convert(activity, 75f) + destView.measuredHeight * 1
        // 相对于目标view的左移动距离
        val offsetX = Dp2Px.convert(activity,16f) + destView.measuredWidth/2
        window?.let {
            layoutGravity?.let { gravity ->
                it.showBashOfAnchor(destView,
                    gravity,-offsetX,-offsetY,false)
            }
        }
    }

    /**
     * The popup is shifted 140dp to the left with no vertical offset. The triangle's x is offsetX
     * + 10dp minus half the anchor width; at density 2 with a 100 px anchor that is 280 + 20 - 50
     * = 250 px.
     */
    fun showPopUpMenuDown(destView: View?) {
        if (destView == null || activity == null) return
        // 相对于目标view的左移动距离
        val offsetX = Dp2Px.convert(activity,140f)

        // 计算小三角形位置
        val contentView = window?.contentView
        val viewCard = contentView?.findViewById<ShadowViewCard>(R.id.v_more_panel)

        viewCard?.setTriangleInfo(Gravity.TOP, offsetX + Dp2Px.convert(activity,10f) - destView.measuredWidth/2,Dp2Px.convert(activity,8f),Dp2Px.convert(activity,8f))

        window?.let {
            layoutGravity?.let { gravity ->
                it.showBashOfAnchor(destView,
                    gravity,-offsetX,0,false)
            }
        }
    }


    companion object{
        // 判断是否需要弹出
        fun checkAndShowPopWindow(activity: Activity?, destView: View?, isAboveTarget: Boolean): MicrophoneMuteTipPopupWindow? {
            if (activity != null) {
                // The key includes wpsUserId, so each user has their own flag.
                val prefKey = "is_first_time_microphone_mute_tip_show : " + MeetingSDKApp.getInstance().wpsUserId
                val needShow =
                    SharedPrefsUtils.getBooleanPreference(activity, prefKey, true)
                if (needShow) {
                    // The flag is written false before the window is created and shown, so every
                    // later call for the same user id returns null.
                    SharedPrefsUtils.applyBooleanPreference(activity, prefKey, false)
                    val tipPopupWindow = MicrophoneMuteTipPopupWindow(activity).createDevicePopMenu()
                    // isAboveTarget chooses the placement: true shows the tip above the anchor,
                    // and false shows it below with the triangle on top.
                    if (isAboveTarget) {
                        tipPopupWindow.showPopUpMenu(destView)
                    } else {
                        tipPopupWindow.showPopUpMenuDown(destView)
                    }
                    LogUtil.d("MuteTipPopupWindow", "needShow : $needShow , hashCode : ${tipPopupWindow.hashCode()}")
                    return tipPopupWindow
                }
            }

            return null
        }
    }

}
