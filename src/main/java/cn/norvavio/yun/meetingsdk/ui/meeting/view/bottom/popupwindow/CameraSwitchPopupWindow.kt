/*
 * Builds and positions a popup that holds two lists next to an anchor view: video actions from
 * menuBeanList, and toggle options from checkMenuBeanList whose checked state is read from
 * MeetingConfigManager. createDevicePopMenu has to run before either show method, because it
 * creates window and layoutGravity and wires the adapters and click handlers. A click calls
 * itemClick or itemCheckClick with the tapped MenuBean and then dismisses the popup. The companion
 * builds the usual lists: the action list depends on whether the camera is open, and the checked
 * list depends on the two config flags.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.MenuBean
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.config.MeetingConfigManager
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.adapter.CameraConfigAdapter
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.adapter.CameraSwitchAdapter

class CameraSwitchPopupWindow(activity: Activity) : PopMenuToolBase(activity){
    private var dataList : ListView?= null
    private var adapter : CameraSwitchAdapter?= null

    private var checkDataList : ListView?= null
    private var checkAdapter : CameraConfigAdapter?= null

    /**
     * These lists are held here as well as in the adapters, so a list set before
     * createDevicePopMenu still reaches the adapters when initView runs.
     */
    private var menuBeanList : MutableList<MenuBean>? = null
    private var checkMenuBeanList : MutableList<MenuBean>? = null
    /**
     * The checked state that row clicks compare against. initView replaces it with a fresh
     * getCheckItems() result, so a value set earlier through setCheckedList is overwritten at that
     * point.
     */
    private var checkedList : List<MenuBean>? = null

    private var itemClick:((menu: MenuBean) -> Unit)? = null
    private var itemCheckClick:((menu: MenuBean, checked : Boolean) -> Unit)? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null

    fun getCheckMenuBeanList(): MutableList<MenuBean>? {
        return checkMenuBeanList
    }

    fun getMenuBeanList(): MutableList<MenuBean>? {
        return menuBeanList
    }

    /**
     * adapter is null until initView has run; in that case only the field is stored and initView
     * hands it to the adapter later.
     */
    fun setMenuBeanList(menuBeanList: MutableList<MenuBean>?) {
        this.menuBeanList = menuBeanList
        adapter?.dataList = menuBeanList
    }

    fun setCheckMenuBeanList(checkMenuBeanList: MutableList<MenuBean>?) {
        this.checkMenuBeanList = checkMenuBeanList
        checkAdapter?.dataList = checkMenuBeanList
    }

    fun getItemClick(): ((menu: MenuBean) -> Unit)? {
        return itemClick
    }

    fun setItemClick(itemClick: ((menu: MenuBean) -> Unit)?) {
        this.itemClick = itemClick
    }

    fun getItemCheckClick(): ((menu: MenuBean, checked : Boolean) -> Unit)? {
        return itemCheckClick
    }

    fun setItemCheckClick(itemClick: ((menu: MenuBean, checked : Boolean) -> Unit)?) {
        this.itemCheckClick = itemClick
    }

    fun getDismissListener(): PopupWindow.OnDismissListener? {
        return dismissListener
    }

    /**
     * The listener is attached to the PopupWindow only inside createDevicePopMenu, so it has to be
     * set before that call to take effect.
     */
    fun setDismissListener(dismissListener: PopupWindow.OnDismissListener?) {
        this.dismissListener = dismissListener;
    }

    /**
     * Returns this even when activity is null. In that case window stays unset and both show
     * methods do nothing.
     */
    fun createDevicePopMenu(): CameraSwitchPopupWindow {
        if (activity == null) return this
        val layoutGravity = LayoutGravity(LayoutGravity.TO_BOTTOM or LayoutGravity.ALIGN_LEFT)
        layoutGravity.horiGravity = 256
        layoutGravity.vertGravity = 128
        this.layoutGravity = layoutGravity
        window = object :CommonPopupWindow(activity,R.layout.meetingsdk_layer_meeting_bottom_camera_popup, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT){
            override fun initView() {
                val contentView = getContentView()
                dataList = contentView?.findViewById<View>(R.id.lv_camera_switch) as ListView
                val activity = this@CameraSwitchPopupWindow.activity
                adapter = if (activity != null) CameraSwitchAdapter(activity) else null
                adapter?.dataList = menuBeanList
                dataList?.setAdapter(adapter)

                // 直接选项列表
                checkDataList = contentView?.findViewById<View>(R.id.lv_camera_config) as ListView
                checkAdapter = activity?.let { CameraConfigAdapter(it) }
                // The checked state is read from MeetingConfigManager when the view is built, so a
                // config change while the popup exists is not reflected until it is created again.
                checkedList = getCheckItems()
                checkAdapter?.checkedItems = checkedList
                checkAdapter?.dataList = checkMenuBeanList
                checkDataList?.setAdapter(checkAdapter)
            }

            override fun initEvent() {
                dataList?.onItemClickListener = object : AdapterView.OnItemClickListener{
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // If the adapter is missing, the callback receives an empty MenuBean()
                        // instead of null.
                        val menuBean = adapter?.getItem(position) ?: MenuBean()
                        itemClick?.invoke(menuBean)
                        this@CameraSwitchPopupWindow.dismiss()
                    }
                }
                checkDataList?.onItemClickListener = object : AdapterView.OnItemClickListener{
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        val menuBean = checkAdapter?.getItem(position) ?: MenuBean()
                        // 修改为点击动作与当前状态相反
                        val data = checkedList?.contains(menuBean) ?: false
                        // The callback gets the requested new state, not the current one. contains
                        // uses MenuBean equality, so a tapped row counts as checked only if that
                        // equality matches it to one of the beans built by getCheckItems.
                        itemCheckClick?.invoke(menuBean, !data)
                        this@CameraSwitchPopupWindow.dismiss()
                    }
                }
            }
        }
        // Runs once, right after window is created, using whatever dismissListener holds at that
        // moment.
        window?.let {
            it.getPopupWindow()?.setOnDismissListener(dismissListener)
        }
        return this
    }

    /**
     * Shows the popup above the anchor by using a negative y offset equal to the list height plus
     * the anchor height plus a 20dp gap.
     */
    fun showPopUpMenu(destView: View?) {
        if (destView == null || activity == null) return
        var height = 0
        // Counts rows from both lists. With nothing in either list, only the anchor height and the
        // gap move the popup.
        val menuNum = (menuBeanList?.size ?: 0) + (checkMenuBeanList?.size ?: 0)
        val isPad = MeetingSDKApp.getInstance().isPad
        if (menuNum > 0) {
            // Each row uses the 45dp dimension on pads and the 48dp dimension elsewhere. For
            // example, if the row dimension resolves to 144 px and there are 3 rows, height starts
            // at -432.
            height = -activity.resources.getDimensionPixelSize(if(isPad) R.dimen.meetingsdk_view_size_45dp else R.dimen.meetingsdk_view_size_48dp) * menuNum
        }

        // Subtracts both terms. Continuing the example with an anchor 120 px tall and 20dp equal
        // to 60 px, height = -432 - 180 = -612.
        height -= destView!!.measuredHeight + Dp2Px.convert(activity, 20f)
        window?.let {
            layoutGravity?.let { gravity ->
                it.showBashOfAnchor(destView,
                    gravity, -Dp2Px.convert(activity, if(isPad) 85f else 100f),height,false)
            }
        }
    }

    /**
     * Opens the popup below the anchor with no vertical offset, shifted 100dp to the left.
     */
    fun showPopUpMenuDown(destView: View?) {
        if (destView == null || activity == null) return
        val offsetX = -Dp2Px.convert(activity,100f)

        window?.let {
            layoutGravity?.let { gravity ->
                it.showBashOfAnchor(destView,
                    gravity, offsetX,0,false)
            }
        }
    }

    fun getCheckedList(): List<MenuBean>? {
        return checkedList
    }

    fun setCheckedList(checkedList: List<MenuBean>?) {
        this.checkedList = checkedList
    }

    companion object {

        /**
         * An open camera gives two entries (205 and 230); a closed camera gives only entry 11.
         */
        fun getMenuList(isCameraOpen: Boolean): List<MenuBean> {
            val list: MutableList<MenuBean> = ArrayList()
            if (isCameraOpen) {
                val closeVideo = MenuBean(205)
                closeVideo.menuName = "关闭视频"
                list.add(closeVideo)
                list.add(MenuBean(230, "切换摄像头", null))
            } else {
                val openVideo = MenuBean(11)
                openVideo.menuName = "打开视频"
                list.add(openVideo)
            }

            return list
        }

        fun getConfigMenuList(): List<MenuBean>{
            val list: MutableList<MenuBean> = ArrayList()
            list.add(MenuBean(232, "美颜", null))
            list.add(MenuBean(233, "虚拟背景", null))
            return list
        }

        /**
         * Uses the same ids as getConfigMenuList (232, 233), adding each one only when its config
         * flag is true. With both flags off, the list is empty and no option shows as checked.
         */
        fun getCheckItems(): MutableList<MenuBean>{
            val list: MutableList<MenuBean> = ArrayList()
            val beautyConfig = MeetingConfigManager.getInstance().beautyConfig
            val virtualBackgroundConfig = MeetingConfigManager.getInstance().virtualBackgroundConfig
            if (beautyConfig) {
                list.add(MenuBean(232))
            }

            if (virtualBackgroundConfig) {
                list.add(MenuBean(233))
            }
            return list
        }
    }

}
