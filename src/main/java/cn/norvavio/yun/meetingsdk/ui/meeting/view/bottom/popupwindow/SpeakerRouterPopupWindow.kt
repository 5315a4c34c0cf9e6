/*
 * Offers the same speaker route choices in a popup positioned against an anchor view, as an
 * alternative to the dialog. createDevicePopMenu must run before showPopUpMenu or
 * showPopUpMenuDown. It sets layoutGravity and window, and the show methods do nothing while those
 * are null. The list and selection are copied into the adapter when the popup builds its view;
 * later setter calls update the adapter directly. A tap reports a changed route through itemClick,
 * then dismisses.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.MenuBean
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.adapter.SpeakerRouteChooseAdapter

class SpeakerRouterPopupWindow(activity: Activity) : PopMenuToolBase(activity) {
    private var dataList: ListView? = null
    private var adapter: SpeakerRouteChooseAdapter? = null
    /**
     * Mirrors menuBeanList; it is read only to count rows when computing the upward offset in
     * showPopUpMenu.
     */
    private var dataSource: List<MenuBean?>? = null
    var menuBeanList: List<MenuBean?>? = null
        set(value) {
            field = value
            dataSource = value
            adapter?.dataList = value
        }
    var selectedMenu: MenuBean? = null
        set(value) {
            field = value
            adapter?.selectedItem = value
        }
    var itemClick: ((MenuBean?) -> Int)? = null
    /**
     * Returns this for chaining. With no activity it builds nothing, so a later show call finds no
     * window.
     */
    fun createDevicePopMenu(): SpeakerRouterPopupWindow {
        if (activity == null) {
            return this
        }
        // The combined flags are set first, then horizontal centring and below-anchor vertical
        // placement are applied separately.
        layoutGravity = LayoutGravity(LayoutGravity.TO_BOTTOM or LayoutGravity.ALIGN_LEFT)
        layoutGravity!!.setHoriGravity(LayoutGravity.CENTER_HORI)
        layoutGravity!!.setVertGravity(LayoutGravity.TO_BOTTOM)
        window = object : CommonPopupWindow(activity, R.layout.meetingsdk_layer_meeting_bottom_speaker_route_popup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT) {
            override fun initView() {
                val contentView: View? = getContentView()
                dataList = contentView?.findViewById<View>(R.id.lv_speaker_route) as ListView
                // Creating the adapter inside initView means menuBeanList and selectedMenu set
                // before this point are copied in here.
                adapter = activity?.let { SpeakerRouteChooseAdapter(it) }
                adapter?.dataList = menuBeanList
                adapter?.selectedItem = selectedMenu
                dataList?.adapter = adapter
            }

            override fun initEvent() {
                dataList?.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                        // Reselecting the current route skips the callback, and a null item
                        // becomes a fresh MenuBean() so the callback gets a non-null value.
                        if (selectedMenu != adapter?.getItem(position)) {
                            itemClick?.invoke(adapter?.getItem(position) ?: MenuBean())
                        }
                        // Dismisses through the outer wrapper rather than calling the inner popup
                        // directly.
                        this@SpeakerRouterPopupWindow.dismiss()
                    }
                }
            }
        }

        return this
    }

    fun showPopUpMenu(destView: View?) {
        if (destView == null) {
            return
        }
        // Stays 0 for a null or empty list, so then only the anchor height and 20dp lift the
        // popup.
        var size = 0
        if (dataSource != null && dataSource?.isNotEmpty() == true) {
            size = dataSource!!.size
        }
        // With 3 items of height h, y = -3h - (anchor height + 20dp), which raises the popup above
        // the anchor.
        val yOffset =
            -(activity.resources.getDimensionPixelSize(R.dimen.meetingsdk_view_item_NormalSize) * size)
        activity.resources.getDimensionPixelSize(R.dimen.meetingsdk_popup_padding)
        // For example, 3 rows of 48px give yOffset -144. With an 80px anchor and 20dp at 60px, y =
        // -144 - 140 = -284.
        val y = yOffset - (destView.measuredHeight + Dp2Px.convert(activity, 20f))
        layoutGravity?.let {
            // The popup is shifted 100dp to the left of the computed position.
            window?.showBashOfAnchor(destView, it, -Dp2Px.convert(activity, 100f), y, false)
        }
    }

    fun showPopUpMenuDown(destView: View?) {
        if (destView == null) {
            return
        }
        layoutGravity?.let {
            // Passes a vertical offset of 0, so the popup sits where the gravity puts it without
            // being lifted above the anchor.
            window?.showBashOfAnchor(destView, it, -Dp2Px.convert(activity, 100f), 0, false)
        }
    }

    companion object {
        /**
         * Same three entries (ids 301, 302, 303) as the dialog's list, rebuilt as a new list on
         * each call.
         */
        fun getMenuList(): List<MenuBean> {
            val menuList: MutableList<MenuBean> = ArrayList()
            menuList.add(MenuBean(301, "扬声器", null))
            menuList.add(MenuBean(302, "听筒", null))
            menuList.add(MenuBean(303, "关闭扬声器", null))
            return menuList
        }
    }
}
