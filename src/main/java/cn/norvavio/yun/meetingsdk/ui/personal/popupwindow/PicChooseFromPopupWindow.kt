/*
 * Builds a popup list of MenuBean choices anchored under a view, and reports the tapped choice
 * through a PicChooseDialog.Callback. Call order: construct, then createDevicePopMenu to build the
 * window and gravity, optionally setCallback, then showPopUpMenu with an anchor. The ListView
 * field is filled in initView and gets its click handler in initEvent, and both live inside the
 * CommonPopupWindow built here.
 */
package cn.norvavio.yun.meetingsdk.ui.personal.popupwindow

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.MenuBean
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity
import cn.norvavio.yun.meetingsdk.ui.personal.adpter.PicChooseFromAdapter
import cn.norvavio.yun.meetingsdk.ui.personal.dialog.PicChooseDialog

class PicChooseFromPopupWindow(activity: Activity?, dataSource: List<MenuBean>) : PopMenuToolBase(activity) {
    private var callback: PicChooseDialog.Callback? = null
    private var dataList: ListView? = null
    var dataSource: List<MenuBean> = dataSource

    /**
     * With no activity it returns without building a window or gravity, so a later showPopUpMenu
     * finds nothing to show.
     */
    fun createDevicePopMenu(): PicChooseFromPopupWindow {
        if (activity == null) {
            return this
        }
        // The popup sits below the anchor and is centred horizontally on it.
        layoutGravity= LayoutGravity(LayoutGravity.TO_BOTTOM or LayoutGravity.ALIGN_LEFT).apply {
            setHoriGravity(LayoutGravity.CENTER_HORI)
            setVertGravity(LayoutGravity.TO_BOTTOM)
        }
        this.window = object : CommonPopupWindow(
            activity, R.layout.meetingsdk_common_device_popup_list,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            override fun initEvent() {
                // The tapped row's position indexes dataSource directly, so row 2 passes
                // dataSource[2] to the callback. The popup then closes even when no callback is
                // set.
                dataList?.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        callback?.onItemClick(dataSource[position], view, position)
                        getPopupWindow().dismiss()
                    }
                }
            }

            // The adapter gets the dataSource list as it is when the window builds its view.
            override fun initView() {
                val cameraSelectAdapter = PicChooseFromAdapter(activity)
                dataList = contentView.findViewById<View>(R.id.data_list) as ListView
                dataList?.adapter=cameraSelectAdapter
                cameraSelectAdapter.setData(dataSource)
            }

            override fun initWindow() {
                super.initWindow()
                // An empty dismiss listener, so closing the popup triggers no further action here.
                this.getPopupWindow().setOnDismissListener { }
            }
        }
        return this
    }


    /**
     * Returns this for chaining. The callback is read at click time, so it may be set before or
     * after createDevicePopMenu.
     */
    fun setCallback(callback: PicChooseDialog.Callback?): PicChooseFromPopupWindow {
        this.callback = callback
        return this
    }

    /**
     * Does nothing unless createDevicePopMenu built the window and gravity and the anchor is
     * non-null. The popup shows with zero x and y offsets.
     */
    fun showPopUpMenu(destView: View?) {
        val window = this.window
        val layoutGravity = this.layoutGravity
        if (window != null&& destView !=null&&layoutGravity!=null) {
            window.showBashOfAnchor(destView, layoutGravity,0, 0, false)
        }
    }
}
