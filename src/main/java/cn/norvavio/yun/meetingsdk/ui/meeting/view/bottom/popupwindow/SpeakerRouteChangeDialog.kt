/*
 * Shows the speaker route choices as a list in a dialog: centred and sized to its content on a
 * pad, attached to the bottom of the screen otherwise. Callers set menuBeanList and selectedMenu.
 * These are pushed into the adapter at once if the view already exists, or copied in when
 * createView builds it. Tapping a row reports a changed choice through itemClick, then dismisses
 * the dialog.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView

import cn.norvavio.yun.meetingbase.common.base.dialog.base.BaseDialog
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.MenuBean
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.adapter.SpeakerRouteChooseAdapter

class SpeakerRouteChangeDialog(activity: Activity) : CommonBaseDialog<MenuBean?>(activity) {

    private var rootView: View? = null
    private var listView: ListView? = null
    private var adapter: SpeakerRouteChooseAdapter? = null
    /**
     * Before createView runs the adapter is null, so the value is only stored here and copied into
     * the adapter when the view is built.
     */
    var menuBeanList: List<MenuBean?>? = null
        set(value) {
            field = value
            adapter?.dataList = value
        }
    /**
     * Invoked only when the tapped entry differs from selectedMenu; the returned Int is not read
     * in this class.
     */
    var itemClick: ((MenuBean?) -> Int)? = null
    var selectedMenu: MenuBean? = null
        set(value) {
            field = value
            adapter?.selectedItem = value
        }
    var activity: Activity


    init {
        this.activity = activity
        val instance = MeetingSDKApp.getInstance()
        val isPad = instance.isPad()
        // Pads get a centred, content-sized window; other devices get a bottom-anchored layout.
        val layoutOpinion: BaseDialog.LayoutOpinion = if (isPad) {
            BaseDialog.LayoutOpinion(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false)
        } else {
            BaseDialog.LayoutOpinion(Gravity.BOTTOM, false)
        }
        val dialogParams = DialogParams<MenuBean?>()

        dialogParams
            .setIsCustomLayout(true)
            .setLayoutOpinion(layoutOpinion)
        setDialogParams(dialogParams)
    }

    override fun createView(context: Context, layoutInflater: LayoutInflater?): View? {
        rootView = layoutInflater!!.inflate(R.layout.meetingsdk_layer_meeting_bottom_speaker, null)
        listView = rootView?.findViewById<View>(R.id.lv_speaker_route) as ListView
        // The adapter is created only here, so both setters above are no-ops on the adapter until
        // this line has run.
        adapter = activity?.let { SpeakerRouteChooseAdapter(it) }
        adapter?.dataList = menuBeanList
        adapter?.selectedItem = selectedMenu
        listView?.adapter = adapter
        listView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Tapping the already selected entry skips the callback but still dismisses. A
                // null item is replaced by a new MenuBean(), so the callback never receives null.
                if (selectedMenu != adapter?.getItem(position)) {
                    itemClick?.invoke(adapter?.getItem(position) ?: MenuBean())
                }
                dismiss()
            }
        }
        return rootView
    }

    /**
     * The dialog result is always null; the chosen route is delivered only through itemClick.
     */
    override fun getResult(): MenuBean? = null

    companion object {
        /**
         * Builds a new list of three entries with ids 301, 302 and 303 on every call.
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
