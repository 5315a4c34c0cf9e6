/*
 * Connects the meeting engine to the bottom bar view: it runs the leave-meeting flow and keeps the
 * bar's leave entry and member count current. The view and engine arrive through the constructor
 * and are dropped in onCleared, which also dismisses any open leave dialog, so callbacks that
 * arrive later find null and stop. onClickLeaveMeeting either leaves at once or opens a
 * multi-device dialog whose choices call back into the view. observerDataEngine must be called
 * with a lifecycle owner for the meeting-info and host observers to be registered; these observers
 * refresh the bar and close its panels.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.viewmodel

import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus
import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus
import cn.norvavio.yun.meeting.common.bean.bus.MultiLinkDeviceEvent
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.multidevice.dialog.MultiDeviceLeaveMeetingDialog
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback
import cn.norvavio.yun.meetingsdk.widget.MenuItemView

/**
 * 底部viewmodel
 */
class MeetingFootViewModel(engine: IMeetingEngine?, meetingBottomView: IMeetingBottomView?) : ViewModel() {
    private var meetingBottomView: IMeetingBottomView?
    private var mEngine:IMeetingEngine?
    private var leaveMeetingDialog: MultiDeviceLeaveMeetingDialog? = null

    init {
        LogUtil.d(TAG, "MeetingFootViewModel init")
        this.meetingBottomView = meetingBottomView
        this.mEngine = engine
    }

    /**
     * 根据菜单id获取按钮
     */
    private fun getMenuItemView(menuId: Int): MenuItemView? {
        return meetingBottomView?.getMenuItemView(menuId)
    }

    /**隐藏离开会议弹窗*/
    private fun hideMeetingLeaveDialog() {
        // Dismisses only when the fragment's dialog exists and is visible; the reference is
        // cleared in every case, so the next show builds a fresh instance.
        if (leaveMeetingDialog?.dialog != null && leaveMeetingDialog?.dialog?.isShowing == true) {
            leaveMeetingDialog?.dismiss()
        }
        leaveMeetingDialog = null
    }

    /**
     * 显示离开会议框
     */
    private fun showLeaveMeetingDialog(
        leaveMeetingEvent: MultiDeviceLeaveMeetingDialog.LeaveMeetingListener,
        engine: IMeetingEngine?
    ) {
        leaveMeetingDialog = MultiDeviceLeaveMeetingDialog.newInstance(leaveMeetingEvent, engine)
        val fragmentCallback: IFragmentCallback?= MeetingSDKApp.getInstance().fragmentCallback
        // With no host activity the dialog is created but not shown; it stays stored, so
        // hideMeetingLeaveDialog can still release it.
        if (leaveMeetingDialog == null || fragmentCallback?.getHostActivity() == null) {
            return
        }
        leaveMeetingDialog?.show(
            fragmentCallback.getHostActivity()?.supportFragmentManager!!,
            "MultiDeviceLeaveMeetingDialog"
        )
    }

    override fun onCleared() {
        super.onCleared()
        meetingBottomView = null
        mEngine = null
        hideMeetingLeaveDialog()
    }

    /**
     * 点击离开会议按钮
     *
     */
    fun onClickLeaveMeeting() {
        // Returns without doing anything when the engine or its meetingVM is null.
        val hasMultiDevice: Boolean = mEngine?.meetingVM?.let { engine->
            engine.hasMultiDevice()
        }?:return
        if (hasMultiDevice) {
            showLeaveMeetingDialog(object : MultiDeviceLeaveMeetingDialog.LeaveMeetingListener {
                override fun leaveMeetingAll() {
                    meetingBottomView?.onClickLeaveMeeting(true)
                }

                // If this device is using audio or the camera, fragment 12 is shown with the tag
                // leave_meeting and nothing leaves yet; otherwise the view is told to leave
                // without the linked devices.
                override fun leaveMeetingWithPhone() {
                    /**本端使用了音频或摄像头设备*/
                    if (getMeetingData()?.isLocalUsedAudioDevice == true ||
                        getMeetingData()?.isLocalUsedCameraDevice == true) {
                        MeetingSDKApp.getInstance().fragmentCallback?.showFragment(12,
                            "leave_meeting")
                        return
                    }
                    meetingBottomView?.onClickLeaveMeeting(false)
                }
            }, mEngine)
        } else {
            meetingBottomView?.onClickLeaveMeeting(true)
        }
    }

    /**
     * 更新底部离开会议入口的显示
     *
     * @param visible true：显示，false：隐藏
     */
    private fun updateOverMeetingBottomVisible(visible: Boolean) {
        // Restyles the item with menu id 207 (white background, the new-frame icon, a 42dp square
        // icon and the requested visibility); a null view or a missing item changes nothing.
        val menuItem = meetingBottomView?: return
        menuItem.getMenuItemView(207)?.apply {
            setMenuBg(android.graphics.Color.WHITE)
            setMenuIcon(R.drawable.meetingsdk_over_meeting_icon_newframe)
            setSquareSize(iconView, resources.getDimensionPixelSize(R.dimen.meetingsdk_view_size_42dp))
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * 更新离开会议按钮文字
     */
    private fun updateOverMeetingHint() {
        val menuItem = getMenuItemView(207) ?: return
        if (getMeetingData()?.isLocalUserHoster == true) {
            menuItem.setMenuName(R.string.meetingsdk_index_leave_meeting)
        } else {
            menuItem.setMenuName(R.string.meetingsdk_index_leave_meeting)
        }
    }

    /**
     * 获取会议数据
     */
    fun getMeetingData(): MeetingData?{
        // When meetingVM is missing, including after onCleared has nulled the engine, a new
        // default MeetingData is returned instead of null; null comes back only when meetingVM
        // exists but meetingData is null.
        if (mEngine?.meetingVM == null) {
            return MeetingData()
        }

        return mEngine?.meetingData
    }


    /**
     * 通知全部设备退出会议
     *
     * @param meetingUser 组合用户
     * @param localUserId 本人用户id
     */
    fun notifyAllDeviceLeaveMeeting(meetingUser: CombUser?, localUserId: String?) {
        if (meetingUser == null) {
            return
        }
        val multiUserIds = meetingUser.multiUserIds
        // Example: multiUserIds [a, b, c] with localUserId b sends the leave notification to a and
        // c only; an invalid list sends nothing.
        if (CommonUtil.isListValid(multiUserIds)) {
            for (userId in multiUserIds) {
                if (!TextUtils.equals(userId, localUserId)) {
                    MultiLinkDeviceEvent.sendNotificationLeaveMeeting(userId)
                }
            }
        }

    }

    /**
     * 观察DataEngine
     */
    fun observerDataEngine(owner: LifecycleOwner?) {
        // Without an owner, no observer is registered.
        if (owner == null){
            return
        }
        val dataEngine =  DataEngine
        // 实时会议信息更新
        dataEngine.dataHelper.observeMeetingInfo(owner, object : Observer<MeetingInfoBus> {
            override fun onChanged(bus: MeetingInfoBus?) {
                // Because getMeetingData is non-null whenever meetingVM is missing, the view check
                // is what normally stops updates after onCleared.
                if ( getMeetingData()== null || meetingBottomView == null)
                    return
                // 底部入口更新
                updateOverMeetingBottomVisible(true)
                updateOverMeetingHint()

                // The leave entry has already been refreshed by the time a null count stops the
                // update here.
                val combineUserNums = getMeetingData()?.combineUserNums?:return
                meetingBottomView?.updateMemberCountView(combineUserNums)
            }
        })
        // 主讲切换
        dataEngine.dataHelper.observeHost(owner, object : Observer<BaseUserBus> {
            override fun onChanged(userBus: BaseUserBus?) {
                Log.i(TAG, "MeetingNotifyCB notifyHostChanged()")
                if (meetingBottomView == null || getMeetingData() == null) {
                    return
                }

                // Closes the share status bar, the more panel and the over-meeting dialog before
                // relabelling the leave entry.
                meetingBottomView?.showShareStatusBar(false)
                meetingBottomView?.dismissMorePanel()
                meetingBottomView?.dismissOverMeetingDialog()
                // 底部入口更新
                updateOverMeetingHint()
            }
        })
    }

    companion object {
        private const val TAG = "MeetingFootViewModel"
    }
}
