/*
 * Lets a participant cast a chosen item to a meeting-room TV device. showContentForScreen records
 * the item and context, then does one of three things: it lists TV devices already linked to the
 * meeting, re-filters the last looked-up device, or opens a dialog to enter a casting code. An
 * entered code reaches onInputCode, which issues a GET for the device. The HTTP callback either
 * writes an error into the code dialog or passes the result through filterMeetingRoomDevice, which
 * opens the device-list dialog. Both dialogs and the cached device info are shared across these
 * calls, and onDestroy clears them.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin

import android.content.Context
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.MeetingRoomDeviceInfo
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback
import cn.norvavio.yun.meeting.common.net.http.parse.ResponseV2Converter
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager
import cn.norvavio.yun.meeting.common.net.http.request.MeetingHttpRequest
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.popupwindow.EditDeviceCodeDialog
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.popupwindow.ForScreenTVDialog
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback

class ForScreenPlugin(
    activity: FragmentActivity, engine: IMeetingEngine?, mainView: IMeetingMainView?,
    fragmentManager: FragmentManager, webCallback: IWebMeetingCallback?
) : MeetingEnginePluginBase(activity, engine, mainView, fragmentManager, webCallback),
    EditDeviceCodeDialog.OnClickListener {

    companion object {
        const val TAG = "ForScreenPlugin"

        const val HTTP_WHAT_DEVICE_GET = 1
    }

    private var editDeviceCodeDialog: EditDeviceCodeDialog? = null
    private var forScreenTVDialog: ForScreenTVDialog? = null
    private var context: Context? = null
    private var mSelectItem: IRecyclerItemType? = null
    /**
     * Device info from the last lookup; showContentForScreen reuses it to skip the code dialog,
     * and it is cleared on lookup failure, on an empty device list or in onDestroy.
     */
    private var lastLinkDeviceInfo: MeetingRoomDeviceInfo? = null

    private val httpCallback =
        object : HttpCallback<MeetingRoomDeviceInfo>() {
            override fun onFailed(what: Int, errorCode: Int, errorMsg: String) {
                super.onFailed(what, errorCode, errorMsg)
                LogUtil.w(TAG, "httpCallback#onFailed: what=$what, errorCode=$errorCode, errorMsg=$errorMsg")
                // An empty server message falls back to the fixed text for a wrong or invalid
                // code; either way the message goes into the code dialog, which stays open.
                if (TextUtils.isEmpty(errorMsg)) {
                    //code is wrong or invalid
                    editDeviceCodeDialog?.setErrorText("投屏码错误或无效")
                } else {
                    editDeviceCodeDialog?.setErrorText(errorMsg)
                }
                lastLinkDeviceInfo = null
            }

            override fun onSucceedSource(what: Int, httpResponse: HttpResponse) {
                super.onSucceedSource(what, httpResponse)
                LogUtil.d(TAG, "httpCallback#onSucceedSource: what=$what, ${httpResponse.getContent()}")
            }

            override fun onSucceed(what: Int, response: MeetingRoomDeviceInfo) {
                super.onSucceed(what, response)
                LogUtil.d(TAG, "httpCallback#onSucceed: what=$what")
                // Passing showToast as true means a device outside the meeting is reported in the
                // code dialog instead of reopening it.
                filterMeetingRoomDevice(response, true)
            }
        }

    private fun filterMeetingRoomDevice(
        deviceInfo: MeetingRoomDeviceInfo?,
        showToast: Boolean
    ) {
        // Cached before any check, so even a device with no matching participants is remembered
        // for the next showContentForScreen call.
        lastLinkDeviceInfo = deviceInfo
        if (deviceInfo == null) {
            forScreenTVDialog?.roomInfo = null
            return
        }
        val data = DataEngine.getDataHelper().filterMeetingRoomDeviceList(deviceInfo)
        // Empty means none of the device's entries is in the current meeting. After a fresh lookup
        // the error is shown in the code dialog; when the cache is replayed, the code dialog is
        // opened again so a new code can be entered.
        if (data.isEmpty()) {
            if (showToast) {
                editDeviceCodeDialog?.setErrorText("该设备不在当前会议中")
            } else {
                selectMeetingRoomDeviceByCode()
            }
            return
        }
        showMeetingRoomDevicesDialog(data as MutableList<MeetingUserBean>)
        // Room info is assigned only after the list dialog has been shown.
        forScreenTVDialog?.roomInfo = deviceInfo.room
    }

    private fun requestMeetingRoomDeviceInfo(deviceCode: String?, uuid: String?) {
        // Only non-null arguments become query parameters; onInputCode passes just the code, so in
        // the calls made here uuid stays unset.
        val params: MutableMap<String, Any> = HashMap()
        if (uuid != null) {
            params["uuid"] = uuid
        }
        if (deviceCode != null) {
            params["code"] = deviceCode
        }
        MeetingHttpRequest.Builder()
            .api("/api/v1/meetingroom/device")
            .get()
            .what(HTTP_WHAT_DEVICE_GET)
            .setParams(params)
            .addResponseConverter(ResponseV2Converter.create())
            .addCallback(httpCallback)
            .setDebugLogEnable(true)
            .tag(TAG)
            .build().request()
    }

    /**
     * 弹出输入投屏码的对话框
     */
    private fun selectMeetingRoomDeviceByCode() {
        // Does nothing unless the stored context is a FragmentActivity, because the dialog needs
        // its support fragment manager.
        val fragmentManager =
            (context as? FragmentActivity)?.supportFragmentManager
                ?: return
        if (editDeviceCodeDialog == null) {
            editDeviceCodeDialog = EditDeviceCodeDialog()
        } else {
            // An existing instance is reused, but it is dismissed first so a dialog already on
            // screen is closed before being shown again.
            editDeviceCodeDialog!!.dismiss()
        }
        editDeviceCodeDialog!!.engine = mEngine
        editDeviceCodeDialog!!.clickListener = this
        // Clears any error left from a previous attempt.
        editDeviceCodeDialog!!.setErrorText("")
        editDeviceCodeDialog!!.show(
            fragmentManager,
            "editDeviceCodeDialog"
        )
    }

    private fun showMeetingRoomDevicesDialog(deviceList: MutableList<MeetingUserBean>?) {
        // A missing context or an empty list also drops the cached device info, so the next call
        // starts from the linked list or the code dialog.
        if (context == null || deviceList == null || deviceList.isEmpty()) {
            lastLinkDeviceInfo = null
            return
        }
        if (forScreenTVDialog == null) {
            forScreenTVDialog = ForScreenTVDialog(context!!)
        } else {
            forScreenTVDialog!!.dismiss()
        }
        forScreenTVDialog!!.engine = mEngine
        forScreenTVDialog!!.selectedUser = mSelectItem
        // The first device is preselected, and the code dialog is closed so only the device list
        // remains.
        forScreenTVDialog!!.selectedItem = deviceList[0]
        forScreenTVDialog!!.data = deviceList
        editDeviceCodeDialog?.dismiss()
        forScreenTVDialog!!.show()
    }

    fun onDestroy() {
        lastLinkDeviceInfo = null
        forScreenTVDialog?.dismiss()
        forScreenTVDialog = null
        editDeviceCodeDialog?.dismiss()
        editDeviceCodeDialog = null
        // Cancels requests made under this plugin's tag, so a pending device lookup is dropped
        // along with the dialogs.
        MeetingCommonHttpManager.getInstance().cancelTag(TAG)
    }

    override fun onInputCode(code: String?) {
        if (code == null) return
        requestMeetingRoomDeviceInfo(code, null)
    }

    fun showContentForScreen(itemType:IRecyclerItemType?, context: Context?) {
        if (itemType == null || context == null) return
        // Nothing happens unless function 25 is enabled in the function config.
        if (FunctionConfigManager.getInstance().isFuncAvailable(25)) {
            mSelectItem = itemType
            this.context = context

            // mEngine is asserted non-null here. Linked TV devices take priority, and the room
            // info is reset because no lookup produced them.
            if (mEngine!!.getMeetingVM().hasLinkTVDevice()) {
                forScreenTVDialog?.roomInfo = null
                val deviceList = mEngine.getMeetingVM().getLinkTVList()
                showMeetingRoomDevicesDialog(deviceList as MutableList<MeetingUserBean>)
            } else {
                // filterMeetingRoomDevice returns Unit, so the elvis branch runs only when nothing
                // is cached.
                lastLinkDeviceInfo?.let { filterMeetingRoomDevice(it, false) }
                    ?: selectMeetingRoomDeviceByCode()
            }
        }
    }

}
