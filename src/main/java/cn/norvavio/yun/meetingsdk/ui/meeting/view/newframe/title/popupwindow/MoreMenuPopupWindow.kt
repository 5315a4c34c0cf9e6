/*
 * Builds a dropdown menu of MenuBean entries, shows it under an anchor view, and passes the tapped
 * entry to a callback. The companion's menuList supplies the default entries. The usual sequence
 * is to set menuBeanList, call createDevicePopMenu to build the CommonPopupWindow, and then call
 * showPopUpMenu. If no window has been built, showPopUpMenu does nothing. The menuBeanList setter
 * keeps dataSource and the adapter in step, so assigning a new list after creation refreshes the
 * visible rows.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.title.popupwindow

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow

import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.MenuBean
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.title.popupwindow.adapter.MoreMenuAdapter

/**
 * 菜单弹窗
 */
class MoreMenuPopupWindow(activity: Activity) : PopMenuToolBase(activity) {
    /**
     * Holds the ListView, not the menu data. It is assigned only when the popup's initView runs.
     */
    var dataList: ListView? = null
    private var dataSource: MutableList<MenuBean>? = null
    var adapter: MoreMenuAdapter? = null
    /**
     * Receives the tapped bean. The popup is dismissed right after this call.
     */
    var itemClick: ((menuBean: MenuBean) -> Unit)? = null

    companion object {
        /**
         * Builds a fresh list on each access, in the order 229, 228, 501. Entry 229 is included
         * only when feature 25 is available, so with that feature off the result is [228, 501].
         */
        val menuList: List<MenuBean>
            get() {
                val resList = ArrayList<MenuBean>()

                //附近会议室
                if (FunctionConfigManager.getInstance().isFuncAvailable(25)) {
                    resList.add(MenuBean(229))
                }

                //设备管理
                resList.add(MenuBean(228))

                //邀请他人
                resList.add(MenuBean(501))
                return resList
            }
    }

    var menuBeanList: MutableList<MenuBean>? = null
        set(value) {
            field = value
            dataSource = value
            // The adapter is null before initView runs. initView copies menuBeanList itself, so
            // the list can be set either before or after createDevicePopMenu.
            adapter?.dataList = value
        }

    /**
     * Returns this so calls can be chained. Without an activity it returns early and no window is
     * built.
     */
    fun createDevicePopMenu(): MoreMenuPopupWindow {
        val activity = activity ?: return this
        layoutGravity = LayoutGravity(LayoutGravity.TO_BOTTOM or LayoutGravity.ALIGN_LEFT).apply {
            setHoriGravity(LayoutGravity.CENTER_HORI)
        }
        layoutGravity?.setVertGravity(LayoutGravity.TO_BOTTOM)
        // Reuses the speaker-route popup layout, whose ListView has the id lv_speaker_route.
        window = object : CommonPopupWindow(
            activity,
            R.layout.meetingsdk_layer_meeting_bottom_speaker_route_popup,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            override fun initView() {
                // The qualified this is needed so the outer class's fields are written from inside
                // the anonymous window subclass.
                this@MoreMenuPopupWindow.dataList =
                    contentView?.findViewById<View>(R.id.lv_speaker_route) as ListView
                adapter = this@MoreMenuPopupWindow.activity?.let { MoreMenuAdapter(it) }
                adapter?.dataList = menuBeanList
                dataList?.adapter = adapter
            }

            override fun initEvent() {
                // The adapter's getItem always returns a bean, so the callback runs whenever the
                // adapter exists. The popup closes on every tap.
                dataList?.setOnItemClickListener { _, _, position, _ ->
                    adapter?.getItem(position)?.let { itemClick?.invoke(it) }
                    popupWindow?.dismiss()
                }
            }

        }
        return this
    }

    /**
     * Stays null until createDevicePopMenu has built the window.
     */
    val popupWindow: PopupWindow?
        get() {
            return window?.popupWindow
        }

    /**
     * Shows the popup with no offset, using the gravity set in createDevicePopMenu. A null anchor,
     * window or gravity means nothing is shown.
     */
    fun showPopUpMenu(destView: View?) {
        if (destView == null) return
        window?.let {
            layoutGravity?.let { layoutGravity ->
                it.showBashOfAnchor(destView, layoutGravity, 0, 0, false)
            }
        }

    }
}
