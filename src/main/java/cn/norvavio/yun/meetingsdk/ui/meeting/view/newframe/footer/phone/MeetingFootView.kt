/*
 * Phone footer bar of the meeting screen: it turns microphone, speaker and camera state from the
 * engine and DataEngine observers into icons, labels, tags and alpha on menu buttons that
 * PhoneBottomMenuViewNewFrameDelegate looks up by id. Button changes go through setBtnStatus and
 * setBtnTag, which post a BtnStatusRunnable or BtnTagRunnable to the button, so each redraw runs
 * on that view's UI thread. Clicks reach doMenuAction and either call the engine directly or open
 * a popup (speaker route, camera switch, meeting over, host change) whose choices call back into
 * the engine. While the pager scrolls, the bar slides by translationY between tabs that show it
 * and tabs that hide it. The EventBus registration made in onCreate is undone in onDestroy, which
 * also cancels the delayed mute-tip dismissal.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.phone

import android.Manifest
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions
import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.MenuBean
import cn.norvavio.yun.meetingsdk.bean.RotateInfo
import cn.norvavio.yun.meetingsdk.bean.TabBean
import cn.norvavio.yun.meetingsdk.bean.eventbus.CloseDialog
import cn.norvavio.yun.meetingsdk.bean.eventbus.LocalSpeakerSwitchEvent
import cn.norvavio.yun.meetingsdk.ui.dialog.HostChangePanelPopupWindow
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingOverPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.config.MeetingConfigManager
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool.MeetingSpeakApplyTool
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.imp.PhoneBottomMenuViewNewFrameDelegate
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.CameraSwitchPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.MicrophoneMuteTipPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.SpeakerRouterPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.MeetingFootBaseView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.viewmodel.MeetingFootViewModel
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeetingFootView : MeetingFootBaseView(), MenuActionCallback {
    private var bottomViewMenusDelegate: PhoneBottomMenuViewNewFrameDelegate? = null
    private var bottomViewModel: MeetingFootViewModel? = null
    private var mHostChangePanelPopupWindow: HostChangePanelPopupWindow? = null
    /**
     * Handler on the main looper; its only use here is the delayed mute-tip dismissal, and
     * onDestroy clears its queue.
     */
    private val mHandler: Handler?
    private var microMuteTipPopWindow: MicrophoneMuteTipPopupWindow? = null
    private var speakerRouterPopupWindow: SpeakerRouterPopupWindow? = null
    private var cameraSwitchPopupWindow: CameraSwitchPopupWindow? = null
    private var mMeetingOverPopupWindow: MeetingOverPopupWindow? = null
    private var rootView: LinearLayout? = null
    /**
     * Index into tabList of the page treated as selected. pageSelected sets it, and so does
     * onPageScrolled when a scroll settles; the show-or-hide decision for the bar reads it.
     */
    private var selectedPos = 0
    /**
     * Local copy of pageManager's tabs, filled in initViews and tabListChanged and indexed by
     * pager position in onPageScrolled.
     */
    private val tabList: MutableList<TabBean> = ArrayList()
    /**
     * Bar height in pixels, read from the bottom-bar dimension in onCreate; a translationY of this
     * value fully hides the bar.
     */
    private var rootViewHeight = 0f

    init {
        mHandler = Looper.getMainLooper()?.let { Handler(it) }
    }

    /**
     * Sets the row's weightSum to its child count, adding 4 in landscape. For example, 5 children
     * give 5 in portrait and 9 in landscape. The work runs on the UI thread and ends with
     * requestLayout so the new sum is used.
     */
    private fun setBottomViewPadding() {
        runOnUiThread {
            val isLand = AppUtil.isLand(context)
            rootView?.let{
                var weightSum = 0
                if (isLand) {
                    weightSum = it.childCount + 4 // 横屏时比竖屏多4个weight
                } else {
                    weightSum = it.childCount
                }
                it.weightSum = weightSum.toFloat()
                it.requestLayout()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootViewHeight = resources.getDimension(R.dimen.meetingsdk_bottom_bar_height)
        // Registered here and unregistered in onDestroy, so handleCloseDialog and
        // handleRotateEvent get events only between those two calls.
        EventBus.getDefault().register(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change recomputes the weights and closes the more panel, the
        // meeting-over window and the host-change window.
        setBottomViewPadding()
        dismissMorePanel()
        mMeetingOverPopupWindow?.hide()
        mHostChangePanelPopupWindow?.hide()
    }

    override fun getLayoutId() =R.layout.meetingsdk_meeting_newframe_footer

    override fun initViews(view: View?) {
        rootView = view?.findViewById<LinearLayout>(R.id.ll_root_view)
        // The cached tabs are replaced only when pageManager returns a list; a null list keeps the
        // old contents.
        pageManager?.getTabList()?.let {
            tabList.clear()
            tabList.addAll(it)
        }
        bottomViewMenusDelegate = PhoneBottomMenuViewNewFrameDelegate(this@MeetingFootView, R.id.ll_root_view)
        bottomViewMenusDelegate?.initViews(rootView)
        // Called after the delegate has built the menu views; getMenuItemView returns null until
        // bottomViewMenusDelegate exists.
        mEngine?.afterViewInit()
    }

    fun dismissMicrophoneMuteTipPopWindow() {
        if (microMuteTipPopWindow != null) {
            microMuteTipPopWindow?.dismiss()
        }
    }

    /**
     * The tip is anchored on the microphone button (203) and appears only while that button is on
     * screen. A null result from checkAndShowPopWindow means no tip was shown and no dismissal is
     * scheduled; otherwise the tip closes itself after 5000 ms.
     */
    fun showMicrophoneMuteTipPopWindow() {
        val menuItemView = getMenuItemView(203)
        if (menuItemView != null) {
            if (!menuItemView.isShown) {
                return
            }
            val tipWindow = MicrophoneMuteTipPopupWindow.checkAndShowPopWindow(
                getActivity(),
                menuItemView, true)
            tipWindow?.let {
                dismissRouteChangePopupWindow() //防止先弹出speakerRouterPopupWindow 然后再弹出microMuteTipPopWindow 这两个俩个弹窗都在语音控制处位置接近
                microMuteTipPopWindow = it
                mHandler?.postDelayed(Runnable {
                    dismissMicrophoneMuteTipPopWindow()
                }, 5000)
            }
        }
    }

    private fun isAudioOn(): Boolean {
        return mEngine?.meetingVM?.isAudioOpen ?: false
    }

    /**
     * Looks up the button by menu id and posts a BtnStatusRunnable to it, so the update runs on
     * the view's UI thread after work already queued there. An id with no view is ignored.
     */
    private fun setBtnStatus(
            id: Int,
            name: Int,
            iconId: Int,
            statusIcon: Int,
            alpha: Float
    ) {
        val menuItemView = getMenuItemView(id)
        if (menuItemView != null) {
            menuItemView.post(BtnStatusRunnable(menuItemView, alpha, name, iconId, statusIcon))
        }
    }

    /**
     * Same posting path as setBtnStatus, but only the button's tag changes, to an icon resource id
     * or -1.
     */
    private fun setBtnTag(id: Int, statusIcon: Int) {
        val menuItemView = getMenuItemView(id)
        if (menuItemView != null) {
            menuItemView.post(BtnTagRunnable(menuItemView, statusIcon))
        }
    }

    /**
     * Microphone (203), speaker (204) and camera (205) each have two wrappers; the overload
     * without statusIcon passes -1 as the status icon.
     */
    private fun setMicroBtn(name: Int, iconId: Int, statusIcon: Int, alpha: Float) {
        setBtnStatus(
            203,
            name,
            iconId,
            statusIcon,
            alpha
        )
    }

    private fun setMicroBtn(name: Int, iconId: Int, alpha: Float) {
        setBtnStatus(203, name, iconId, -1, alpha)
    }

    private fun setSpeakerBtn(name: Int, iconId: Int, statusIcon: Int, alpha: Float) {
        setBtnStatus(
            204,
            name,
            iconId,
            statusIcon,
            alpha
        )
    }

    private fun setSpeakerBtn(name: Int, iconId: Int, alpha: Float) {
        setBtnStatus(204, name, iconId, -1, alpha)
    }

    private fun setCameraBtn(name: Int, iconId: Int, statusIcon: Int, alpha: Float) {
        setBtnStatus(
            205,
            name,
            iconId,
            statusIcon,
            alpha
        )
    }

    private fun setCameraBtn(name: Int, iconId: Int, alpha: Float) {
        setBtnStatus(205, name, iconId, -1, alpha)
    }

    private fun isNetConnect(): Boolean {
        return mEngine?.isNetConnected ?: false
    }

    /**
     * Redraws the microphone button for a status value. Alpha is 1.0 online and 0.5 offline. When
     * audio is off, the button shows the disabled icon with the disconnect badge whatever the
     * status. Status 1 lets MeetingSpeakApplyTool pick the name and icon through the callback and
     * shows the mute tip when the tool returns true. Status 2 shows the open icon, 3 and 4 show
     * the disabled icon with the disable badge, and any other value leaves the button unchanged.
     */
    private fun updateMicroStatus(microStatus: Int) {
        LogUtil.d(TAG, "updateMicroStatus() called with: status = [$microStatus]")
        // With an engine but no audio user, the no-device look (7) replaces the normal redraw. A
        // null engine skips this check and falls into the audio-off branch, because isAudioOn then
        // returns false.
        if (mEngine != null && mEngine.meetingVM.audioUser == null) {
            setRtcDeviceUserStatus(7)
            return
        }
        val alpha = if (isNetConnect()) 1.0f else 0.5f
        if (!isAudioOn()) {
            setMicroBtn(
                R.string.meetingsdk_index_micro,
                R.drawable.meetingsdk_icon_micro_disable,
                R.drawable.meetingsdk_ic_bottom_rtc_status_disconnect,
                alpha
            )
            return
        }
        when (microStatus) {
            1 ->
                if (MeetingSpeakApplyTool.setLocalMicroPhoneBtnRes(0, alpha) { name, iconId, alpha ->
                        setMicroBtn(name, iconId, alpha)
                }) {
                    showMicrophoneMuteTipPopWindow()
                }
            2 ->
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_ic_index_audio_open,
                    alpha
                )
            3, 4 ->
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_icon_micro_disable,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
        }
    }

    /**
     * Redraws the speaker button. Unlike the microphone, a missing audio user leaves the button as
     * it is. Any open route popup is closed before the redraw. Status 1 shows speakerphone off,
     * and 3 and 4 show the disabled look with the disable badge.
     */
    private fun updateSpeakerStatus(speakerStatus: Int) {
        LogUtil.d(
                TAG,
                "updateSpeakerStatus() called with: isAudioOn = [" + isAudioOn() + "], status = [" + speakerStatus + "]"
        )
        if (mEngine != null && mEngine.meetingVM.audioUser == null) {
            return
        }
        dismissRouteChangePopupWindow()
        val alpha = if (isNetConnect()) 1.0f else 0.5f
        if (!isAudioOn()) {
            setSpeakerBtn(
                R.string.meetingsdk_more_speakerphone,
                R.drawable.meetingsdk_icon_speakerphone_disable,
                R.drawable.meetingsdk_ic_bottom_rtc_status_disconnect,
                alpha
            )
            return
        }
        when (speakerStatus) {
            1 ->
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_ic_index_speakerphone_off, alpha
                )
            2 ->
                if (mEngine?.meetingVM?.audioUser == null || meetingData.localUser == null) {
                    LogUtil.d(TAG, "audio User is null")
                } else {
                    // When the local user holds the audio device, audioRoute picks the label and
                    // icon: 0 and 2 show headset, 5 bluetooth, 1 earpiece, and anything else
                    // speakerphone on. A remote audio user gets speakerphone on with status icon
                    // -1.
                    if (TextUtils.equals(
                                    mEngine?.meetingVM?.audioUser?.userId,
                                    meetingData.localUser.userId
                            )
                    ) {
                        when (mEngine?.meetingVM?.audioRoute) {
                            0 -> setSpeakerBtn(
                                R.string.meetingsdk_more_headset,
                                R.drawable.meetingsdk_icon_airhead, alpha
                            )
                            2 -> setSpeakerBtn(
                                R.string.meetingsdk_more_headset,
                                R.drawable.meetingsdk_icon_airhead, alpha
                            )
                            5 -> setSpeakerBtn(
                                R.string.meetingsdk_more_bluetooth,
                                R.drawable.meetingsdk_icon_bluetooth, alpha
                            )
                            1 -> setSpeakerBtn(
                                R.string.meetingsdk_more_speakerphone_close,
                                R.drawable.meetingsdk_ic_index_speaker_earpiece, alpha
                            )
                            else -> setSpeakerBtn(
                                R.string.meetingsdk_more_speakerphone,
                                R.drawable.meetingsdk_ic_index_speakerphone_on, alpha
                            )
                        }
                    } else {
                        setSpeakerBtn(
                            R.string.meetingsdk_more_speakerphone,
                            R.drawable.meetingsdk_ic_index_speakerphone_on, -1, alpha
                        )
                    }
                }
            3, 4 ->
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_icon_speakerphone_disable,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCloseDialog(closeDialog: CloseDialog?) {
        // Only CloseDialog events whose fromTag is MeetingMainViewBase close the three footer
        // popups; null events and other tags are ignored.
        if (closeDialog != null && TextUtils.equals(closeDialog.fromTag, "MeetingMainViewBase")) {
            dismissRouteChangePopupWindow()
            dismissCameraSwitchWindow()
            dismissMicrophoneMuteTipPopWindow()
        }
    }

    /**
     * The checks run in order. Offline shows a toast, a missing meeting view model does nothing,
     * and no camera user opens the device dialog with argument 1. With the local camera device, a
     * false permission result sends the click to the engine and any other result opens the camera
     * switch popup. A remote camera device is toggled directly.
     */
    private fun clickCameraBtn() {
        if (!meetingData.mNetworkConnected) {
            showDebugToast("网络未连接")
            return
        }
        if (mEngine?.meetingVM == null) {
            return
        }
        if (mEngine?.meetingVM?.cameraUser == null) {
            mEngine?.showRTCDeviceLocalDialog(1)
            return
        }
        if (meetingData.isLocalUsedCameraDevice) {
            if (mEngine?.checkSelfPermission(
                            Manifest.permission.CAMERA,
                            302,
                            false
                    ) == false
            ) {
                mEngine?.onClickCameraBtn()
            } else {
                popUpCameraSwitchWindow()
            }
        } else {
            mEngine?.onClickCameraBtn()
        }
    }

    private fun dismissRouteChangePopupWindow() {
        if (speakerRouterPopupWindow != null) {
            if (speakerRouterPopupWindow?.isShowing == true) {
                speakerRouterPopupWindow?.dismiss()
            }
        }
    }

    /**
     * Returns early without an activity, meeting data, an engine or a local user. The network
     * check comes after the direct-toggle paths, so those still reach the engine while offline;
     * only the route popup needs a connection.
     */
    private fun onclickSpeakerBtn() {
        if (activity == null || meetingData == null) {
            return
        }
        if (mEngine == null) {
            return
        }
        if (meetingData.localUser == null) {
            return
        }
        //本地用户不是音频设备用户时直接切换扬声器
        if (!TextUtils.equals(
                        mEngine?.meetingVM?.audioUserId,
                        meetingData.localUser.userId
                ) || mEngine?.meetingVM?.audioUser == null
        ) {
            mEngine?.onClickSpeakerBtn()
            return
        }
        // When audio is off, the click goes straight to the engine without looking at speaker
        // status or route.
        if (!isAudioOn()) {
            mEngine?.onClickSpeakerBtn()
            return
        }
        //扬声器被锁定时不处理
        if (mEngine?.meetingVM?.speakerStatus == 4 ||
            mEngine?.meetingVM?.speakerStatus == 3
        ) {
            return
        }
        //蓝牙或耳机时直接切换，不弹出路由选择
        if ((mEngine?.meetingVM?.audioRoute == 5) ||
                (mEngine?.meetingVM?.audioRoute == 0) ||
                (mEngine?.meetingVM?.audioRoute == 2)
        ) {
            mEngine?.onClickSpeakerBtn()
            EventBus.getDefault().post(LocalSpeakerSwitchEvent())
            return
        }
        if (!meetingData.mNetworkConnected) {
            showDebugToast("网络未连接")
            return
        }
        // A new popup is built on every click after any old one is dismissed, and its item clicks
        // go to speakerRouteItemClick.
        dismissRouteChangePopupWindow()
        val activity = activity ?: return
        speakerRouterPopupWindow = SpeakerRouterPopupWindow(activity)
        speakerRouterPopupWindow?.let {
            it.menuBeanList = SpeakerRouterPopupWindow.getMenuList()
            val selectedMenuBean: MenuBean
            // Preselects the current route: speakerStatus 1 marks item 303, otherwise audioRoute 1
            // marks 302, else 301. For example, status 2 with route 1 marks 302.
            if (mEngine?.meetingVM?.speakerStatus == 1) {
                selectedMenuBean = MenuBean(303)
            } else if (mEngine?.meetingVM?.audioRoute == 1) {
                selectedMenuBean = MenuBean(302)
            } else {
                selectedMenuBean = MenuBean(301)
            }
            it.selectedMenu = selectedMenuBean
            it.itemClick = { speakerRouteItemClick(it) }
            it.createDevicePopMenu()
            it.showPopUpMenu(getMenuItemView(204))
        }
    }

    /**
     * 语音路由改变时处理
     *
     * @param itemBean 选中的菜单项
     */
    private fun speakerRouteItemClick(itemBean: MenuBean?): Int {
        // Returns -1 and changes nothing without an engine, while offline, or on routes 5, 0 and
        // 2, which onclickSpeakerBtn handles without this popup. Otherwise it returns 0, even for
        // a null item.
        if (mEngine == null) {
            return -1
        }
        if (!isNetConnect()) {
            showDebugToast("网络未连接")
            return -1
        }
        val audioRoute = mEngine?.meetingVM?.audioRoute
        if (audioRoute == 5 || audioRoute == 0 || audioRoute == 2) {
            return -1
        }
        if (itemBean != null) {
            // Each item calls the engine only where the state differs. 301 moves route 1 to route
            // 3 and switches status 1 with true. 302 moves to route 1 and also switches status 1.
            // 303 moves route 1 to route 3 and switches status 2 with false. For example, item 302
            // on route 3 with status 2 only calls switchAudioRoute(1).
            when (itemBean.id) {
                301 -> {
                    if (mEngine?.meetingVM?.audioRoute == 1) {
                        mEngine?.switchAudioRoute(3)
                    }
                    if (mEngine?.meetingVM?.speakerStatus == 1) {
                        mEngine?.switchSpeakerStatus(true, 0)
                    }
                }
                302 -> {
                    if (mEngine?.meetingVM?.audioRoute != 1) {
                        mEngine?.switchAudioRoute(1)
                    }
                    if (mEngine?.meetingVM?.speakerStatus == 1) {
                        mEngine?.switchSpeakerStatus(true, 0)
                    }
                }
                303 -> {
                    if (mEngine?.meetingVM?.audioRoute == 1) {
                        mEngine?.switchAudioRoute(3)
                    }
                    if (mEngine?.meetingVM?.speakerStatus == 2) {
                        mEngine?.switchSpeakerStatus(false, 0)
                    }
                }
            }
            // Posted for every non-null item, including ids outside 301 to 303 and items that
            // needed no engine call.
            EventBus.getDefault().post(LocalSpeakerSwitchEvent())
        }
        return 0
    }

    private fun dismissCameraSwitchWindow() {
        if (cameraSwitchPopupWindow != null) {
            if (cameraSwitchPopupWindow?.isShowing == true) {
                cameraSwitchPopupWindow?.dismiss()
            }
        }
    }

    /**
     * Rebuilds the camera popup each time. The menu list depends on whether the camera is open,
     * and the checkbox list comes from saved config. Every click re-checks the network first: item
     * 230 switches camera, 11 and 205 toggle it, and checks 232 and 233 set beauty and virtual
     * background.
     */
    private fun popUpCameraSwitchWindow() {
        dismissCameraSwitchWindow()
        val activity = activity ?: return
        cameraSwitchPopupWindow = CameraSwitchPopupWindow(activity)
        cameraSwitchPopupWindow?.let {
            it.setMenuBeanList(CameraSwitchPopupWindow.getMenuList(mEngine?.meetingVM?.isCameraOpen == true).toMutableList())
            it.setCheckMenuBeanList(CameraSwitchPopupWindow.getConfigMenuList().toMutableList())
            it.setItemClick { item ->
                if (!isNetConnect()) {
                    showDebugToast("网络未连接")
                } else {
                    when (item.id) {
                        230 -> mEngine?.onClickSwitchCamera()
                        11, 205 -> mEngine?.onClickCameraBtn()
                        else ->
                            Log.d(TAG, "not illegal")
                    }
                }
            }
            it.setItemCheckClick { item, isChecked ->
                if (!isNetConnect()) {
                    showDebugToast("网络未连接")
                } else {
                    when (item.id) {
                        232 -> handleSetBeauty(isChecked)
                        233 -> handleVirtualBackground(isChecked)
                        else ->
                            Log.d(TAG, "not illegal")
                    }
                }
            }
            it.createDevicePopMenu()
            it.showPopUpMenu(getMenuItemView(205))
        }
    }

    /**
     * A null engine or controller skips the apply step, but the choice is still saved.
     */
    private fun handleVirtualBackground(enable: Boolean) {
        mEngine?.rtcCtrl?.enableVirtualBackground(enable)
        MeetingConfigManager.getInstance().saveVirtualBackgroundConfig(enable)
    }

    /**
     * 设置美颜
     *
     * @param beauty 是否开启
     */
    private fun handleSetBeauty(beauty: Boolean) {
        // Unlike the virtual background, a null engine here skips both applying and saving.
        if (mEngine == null) return
        // Fixed parameters: smoothness and lightening 0.5, redness 0.1 and normal contrast. They
        // are sent even when beauty is being turned off.
        val options = KSRTCBeautyOptions()
        options.smoothness = 0.5f
        options.lightening = 0.5f
        options.contrastLevel = KSRTCBeautyOptions.ContrastLevel.LIGHTENING_CONTRAST_NORMAL
        options.redness = 0.1f
        mEngine?.settingItemChanged("beauty", beauty, options)
        MeetingConfigManager.getInstance().saveBeautyConfig(beauty)
    }

    /**
     * Closes the camera popup on every status change. With an engine but no camera user, the
     * no-device look (8) is shown instead. Statuses 3 and 4 show the disabled icon and badge, 2
     * the open icon and 1 the closed icon; other values change nothing.
     */
    private fun updateCameraStatus(status: Int) {
        LogUtil.d(
                TAG,
                "updateCameraStatus() called with: isAudioOn = [" + isAudioOn() + "], status = [" + status + "]"
        )
        dismissCameraSwitchWindow()
        val alpha = if (isNetConnect()) 1.0f else 0.5f
        if (mEngine != null && mEngine.meetingVM.cameraUser == null) {
            setRtcDeviceUserStatus(8)
            return
        }
        when (status) {
            3, 4 -> setCameraBtn(
                R.string.meetingsdk_index_camera,
                R.drawable.meetingsdk_icon_camera_disable,
                R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                alpha
            )
            2 -> setCameraBtn(
                R.string.meetingsdk_index_camera,
                R.drawable.ic_index_video_open, alpha
            )
            1 -> setCameraBtn(
                R.string.meetingsdk_index_camera,
                R.drawable.ic_index_video_close, alpha
            )
        }
    }

    private fun notifyAllDeviceLeaveMeeting(user: CombUser?) {
        // Skipped without meeting data; otherwise the view model is given the user and the local
        // user id.
        if (meetingData != null) {
            bottomViewModel?.notifyAllDeviceLeaveMeeting(user, meetingData.localUserId)
        }
    }

    override fun updateUnReadView(unReadCount: Int) {
        // Menu 209 shows the unread count as its red number.
        getMenuItemView(209)?.setRedNum(unReadCount)
    }

    override fun MenuCheckStatusChanged(menuId: Int, isChecked: Boolean, view: View?) {
    }

    /**
     * Null until initViews creates the delegate.
     */
    override fun getMenuItemView(menuId: Int) =
            bottomViewMenusDelegate?.getMenuView(menuId)

    /**
     * Handles only ids 203, 204, 205 and 207; other ids are ignored. Microphone clicks go straight
     * to the engine, while the other three go through this view's checks and popups.
     */
    override fun doMenuAction(menuId: Int, view: View?) {
        when (menuId) {
            204 ->
                //扬声器
            {
                LogUtil.d(TAG, "click speaker")
                onclickSpeakerBtn()
            }
            203 ->
                //麦克风
            {
                LogUtil.d(TAG, "click mic")
                mEngine?.onClickMicPhoneBtn()
            }
            205 -> {
                LogUtil.d(TAG, "click camera")
                clickCameraBtn()
            }
            207 -> {
                LogUtil.d(TAG, "click over meeting")
                onClickOverMeetingBtn()
            }
        }
    }

    /**
     * Refreshes microphone and speaker from the audio user's states, then tags both buttons. The
     * tag is -1 when the local device holds audio and otherwise the icon for the user's device
     * type. A null user only resets both tags to -1.
     */
    private fun onAudioDeviceChanged(user: MeetingUserBean?) {
        if (user == null) {
            setBtnTag(203, -1)
            setBtnTag(204, -1)
            return
        }
        updateMicroStatus(user.micState)
        updateSpeakerStatus(user.speakerState)
        if (meetingData.isLocalUsedAudioDevice) {
            setBtnTag(203, -1)
            setBtnTag(204, -1)
        } else {
            val deviceTypeIcon = MeetingBusinessUtil.getDeviceTypeIcon(user.deviceType)
            setBtnTag(203, deviceTypeIcon)
            setBtnTag(204, deviceTypeIcon)
        }
    }

    /**
     * Same pattern for the camera button, except that a device-type icon of 0 or less also resets
     * the tag to -1.
     */
    private fun onCameraDeviceChanged(user: MeetingUserBean?) {
        if (user == null) {
            setBtnTag(205, -1)
            return
        }
        updateCameraStatus(user.cameraState)
        if (meetingData.isLocalUsedCameraDevice) {
            setBtnTag(205, -1)
        } else {
            val icon = MeetingBusinessUtil.getDeviceTypeIcon(user.deviceType)
            if (icon > 0) {
                setBtnTag(205, icon)
            } else {
                setBtnTag(205, -1)
            }
        }
    }

    /**
     * Shows the no-device look for a dataType: each affected button gets tag -1 and shows its open
     * icon with the disable badge. 1 and 7 cover microphone and speaker, 2 and 8 the camera, and 3
     * and 9 all three; any other value changes nothing. updateMicroStatus sends 7 and
     * updateCameraStatus sends 8.
     */
    private fun setRtcDeviceUserStatus(dataType: Int) {
        val alpha = if (isNetConnect()) 1.0f else 0.5f
        when (dataType) {
            1 -> {
                onAudioDeviceChanged(null)
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_ic_index_audio_open,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_ic_index_speakerphone_on,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
            3, 9 -> {
                onAudioDeviceChanged(null)
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_ic_index_audio_open,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_ic_index_speakerphone_on,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                onCameraDeviceChanged(null)
                setCameraBtn(
                    R.string.meetingsdk_index_camera,
                    R.drawable.ic_index_video_open,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
            7 -> {
                onAudioDeviceChanged(null)
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_ic_index_audio_open,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_ic_index_speakerphone_on,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
            2, 8 -> {
                onCameraDeviceChanged(null)
                setCameraBtn(
                    R.string.meetingsdk_index_camera,
                    R.drawable.ic_index_video_open,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
        }
    }

    override fun leaveMeeting() {
        super.leaveMeeting()
        // Stops screen sharing through the engine, then closes all panels on the UI thread.
        mEngine?.stopScreenShareServiceMySelf()
        runOnUiThread { dismissAllNativePanel() }
    }

    /**
     * True only when pageManager answers false for the tab code; a null pageManager gives false,
     * so the bar hides.
     */
    private fun shouldVisibleRootView(code: Int): Boolean {
            return pageManager?.viewpagerItemNeedShowBottom(code) == false
    }
    /**
     * Snaps the bar to the selected tab: shown at translationY 0, or GONE with a translationY of
     * the full bar height.
     */
    fun updateRootViewVisible() {
        val isShow = shouldVisibleRootView(tabList[selectedPos].code)
        val toY = if (isShow) 0f else rootViewHeight
        val v: LinearLayout? = rootView
        if (v != null) {
            v.setTranslationY(toY)
            v.setVisibility(if (isShow) View.VISIBLE else View.GONE)
        }
    }

    override fun tabListChanged(code: Int) {
        super.tabListChanged(code)
        //重新同步tab列表
        tabList.clear()
        // Replaces the cached tabs with pageManager's current list.
        tabList.addAll(pageManager?.getTabList()!!)
    }

    override fun pageSelected(fromTag: String, position: Int, title: String?, itemViewModel: Any?) {
        // Forwards this view's own tag in place of the caller's fromTag and records the position
        // as selected.
        super.pageSelected(getViewTag(), position, title, itemViewModel)
        selectedPos = position
    }

    override fun onPageScrolled(fromTag: String, position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(getViewTag(), position, positionOffset, positionOffsetPixels)
        // When the pager settles (offset 0), the position becomes selected and the bar snaps to
        // shown or GONE at translationY 0.
        if (positionOffset == 0f && positionOffsetPixels == 0) {
            selectedPos = position
            val isShow = if (tabList.isNotEmpty()) shouldVisibleRootView(tabList[position].code) else false
            val v: LinearLayout? = rootView
            if (v != null) {
                v.setVisibility(if (isShow) View.VISIBLE else View.GONE)
            }
            v?.setTranslationY(0f)
            return
        }

        // The target page is position when moving back (selectedPos > position) and position + 1
        // when moving forward, clamped to the list. For example, selectedPos 2 gives target 1 at
        // position 1 and target 3 at position 2.
        val selectedSelectedShow: Boolean =
            if (tabList.isNotEmpty()) {
                val selectPos = if (selectedPos > position) position else if(selectedPos==position) position + 1 else -1
                var targetTagPos = if(selectPos< 0) 0 else if (selectPos >= tabList.size) tabList.size - 1 else selectPos
                val selectedTag: TabBean? = tabList[targetTagPos]
                selectedTag?.code?.let { shouldVisibleRootView(it) } ?: false
            } else {
                false
            }

        val selectedCurrentShow: Boolean = shouldVisibleRootView(tabList[selectedPos].code)
        // Nothing moves when the current and target tabs agree about showing the bar.
        if (selectedCurrentShow == selectedSelectedShow) {
            return
        }

        // A GONE bar is made visible before it slides in.
        if (rootView!=null&& rootView?.visibility == View.GONE&&selectedSelectedShow) {
            rootView?.visibility = View.VISIBLE
        }
        // The hidden share of the bar follows the offset, so the bar is fully in or out at either
        // end. Example: selectedPos 2, position 2, offset 0.25, with the target showing the bar
        // and the current tab hiding it: translationY is 0.75 of the height and reaches 0 as the
        // offset nears 1. With the roles reversed it is 0.25 and grows toward the full height.
        val translationY: Float
        when {
            selectedPos > position -> {
                translationY = if(selectedSelectedShow) positionOffset else 1-positionOffset
            }
            selectedPos == position -> {
                translationY = if(selectedSelectedShow) 1-positionOffset else positionOffset
            }
            else -> {
                translationY = 0f
            }
        }
        rootView?.translationY = translationY*rootViewHeight
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything here needs the engine's meeting view model; without it no view model or
        // observers are set up and the buttons are not synced.
        if (mEngine?.meetingVM != null) {
            // The factory passes the engine and this view to MeetingFootViewModel.
            // ViewModelProvider.get returns an existing instance for this owner, so the factory
            // runs only when none exists yet.
            bottomViewModel =  ViewModelProvider(this,object :ViewModelProvider.Factory{
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return MeetingFootViewModel(mEngine, this@MeetingFootView) as T
                }

            }).get(MeetingFootViewModel::class.java)
            bottomViewModel?.observerDataEngine(viewLifecycleOwner)
            // Observers are bound to viewLifecycleOwner and stop with the view. An audio status
            // change redraws both microphone and speaker from the view model's current values, not
            // from the event.
            DataEngine.dataHelper.observeAudioStatus(viewLifecycleOwner, Observer {
                if (it == null) {
                    LogUtil.d(TAG, "audio status refresh status is null")
                    return@Observer
                }
                LogUtil.d(TAG, "audio status refresh status is" + it.status)
                updateMicroStatus(mEngine.meetingVM.microStatus)
                updateSpeakerStatus(mEngine.meetingVM.speakerStatus)
            })

            DataEngine.dataHelper.observeMicroStatus(viewLifecycleOwner, Observer {
                if (it == null) {
                    LogUtil.d(TAG, "mic status refresh status is null")
                    return@Observer
                }
                LogUtil.d(TAG, "mic status refresh status is" + it.status)
                updateMicroStatus(it.status)
            })

            DataEngine.dataHelper.observeSpeakerStatus(viewLifecycleOwner, Observer {
                if (it == null) {
                    LogUtil.d(TAG, "speaker status refresh status is null")
                    return@Observer
                }
                LogUtil.d(TAG, "speaker status refresh status is" + it.status)
                updateSpeakerStatus(it.status)
            })

            DataEngine.dataHelper.observeCameraStatus(viewLifecycleOwner, Observer {
                if (it == null) {
                    LogUtil.d(TAG, "mic status refresh status is null")
                    return@Observer
                }
                LogUtil.d(TAG, "mic status refresh status is" + it.status)
                updateCameraStatus(it.status)
            })

            // A route change redraws the speaker from the current speakerStatus, because in status
            // 2 the route picks the icon.
            DataEngine.dataHelper.observeAudioRoute(viewLifecycleOwner, Observer {
                if (it == null) {
                    LogUtil.d(TAG, "AudioRoute refresh is null")
                    return@Observer
                }
                LogUtil.d(TAG, "AudioRoute refresh is" + it.status)
                updateSpeakerStatus(mEngine.meetingVM.speakerStatus)
            })

            // A change of audio or camera user retags the buttons and refreshes their states; null
            // users are only logged.
            DataEngine.dataHelper.observeAudioUser(viewLifecycleOwner, Observer {
                if (it == null) {
                    LogUtil.d(TAG, "AudioUser refresh is null")
                    return@Observer
                }
                LogUtil.d(TAG, "AudioUser refresh is" + it.userId)
                onAudioDeviceChanged(it)
            })
            DataEngine.dataHelper.observeCameraUser(viewLifecycleOwner, Observer {
                if (it == null) {
                    LogUtil.d(TAG, "CameraUser refresh is null")
                    return@Observer
                }
                LogUtil.d(TAG, "CameraUser refresh is" + it.userId)
                onCameraDeviceChanged(it)
            })
            val meetingViewModel = mEngine?.meetingVM
            // Device-user status values go straight to setRtcDeviceUserStatus.
            meetingViewModel?.dataRepository?.statusLiveData()?.observe(viewLifecycleOwner, Observer {
                //设备用户状态变化时刷新按钮
                setRtcDeviceUserStatus(it)
            })


            // Only the event's presence matters; the microphone is redrawn from the view model's
            // microStatus.
            DataEngine.dataHelper.observerLocalApplySpeakStatus(viewLifecycleOwner, Observer {
                if (it  == null || it?.data == null) {
                    return@Observer
                }
                meetingViewModel ?: return@Observer
                val newMicoState: Int = meetingViewModel.microStatus
                updateMicroStatus(newMicoState)
            })

            // Initial sync after the observers are attached: tags from any current device users,
            // then microphone and camera states. The speaker is redrawn here only when
            // handlerSpeakerRouteForFoldScreen returns false.
            if (meetingViewModel != null ) {
                if (meetingViewModel.audioUser != null) {
                    onAudioDeviceChanged(meetingViewModel.audioUser)
                }
                if (meetingViewModel?.cameraUser != null) {
                    onCameraDeviceChanged(meetingViewModel.cameraUser)
                }
                updateMicroStatus(meetingViewModel.microStatus)
                updateCameraStatus(meetingViewModel.cameraStatus)
                if (!mEngine!!.handlerSpeakerRouteForFoldScreen()) { //折叠屏
                    updateSpeakerStatus(meetingViewModel.speakerStatus)
                }
            }
        }
    }

    /**
     * Passes the rotation value to the menu delegate on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRotateEvent(rotate: RotateInfo) {
        Log.d("MeetingFootView", rotate.toString())
        bottomViewMenusDelegate?.setRotate(rotate.rotate)
    }

    /**
     * Closes any meeting-over window that is showing and builds a new one anchored on the bar,
     * unless the activity is destroyed. In its callback, tag 2 closes the meeting and clears the
     * stored link id, access code and meeting URL, tag 3 leaves through the view model, and any
     * other tag only hides the window.
     */
    private fun showOverMeetingDialogByTag(tag: String) {
        mEngine?.resetFullScreenHandler()
        if (mMeetingOverPopupWindow?.isShowing == true) {
            mMeetingOverPopupWindow?.dismiss()
        }
        if (AppUtil.isDestroy(activity)) {
            return
        }
        mMeetingOverPopupWindow = MeetingOverPopupWindow(activity)
        mMeetingOverPopupWindow?.setCallback(object : MeetingOverPopupWindow.Callback {
            override fun onClick(btnTag: Int) {
                if(mEngine != null){
                    mEngine?.resetFullScreenHandler()
                }
                mMeetingOverPopupWindow?.hide()
                if (btnTag == 2) {
                    //结束会议
                    mEngine?.handlerCloseMeeting()
                    MeetingSDKApp.getInstance().setLinkId("")
                    MeetingSDKApp.getInstance().setAccessCode("")
                    MeetingSDKApp.getInstance().setMeetingUrl("")
                    showDebugToast("点击结束会议")
                    LogUtil.i(TAG, "Click to end the meeting")
                } else if (btnTag == 3) {
                        bottomViewModel?.onClickLeaveMeeting()
                }
            }

        })
        mMeetingOverPopupWindow?.let {
            it.setOnDismissListener(OverMeetingDismissListener)
            it.setNetworkConnected(meetingData.mNetworkConnected)
            it.show(rootView, judgeCurrentScreenLand(), tag)
        }
    }

    override fun onClickOverMeetingBtn() {
        // Hosts get the over_meeting variant and everyone else gets leave_meeting.
        if (meetingData.isLocalUserHoster) {
            showOverMeetingDialogByTag("over_meeting")
        } else {
            showOverMeetingDialogByTag("leave_meeting")
        }
    }

    override fun onClickLeaveMeeting(isLeaveWithLinkDevice: Boolean) {
        // When a new host is required, leaving waits for a choice in the panel. Linked devices are
        // notified, and the meeting is left, only if an item is selected.
        if (meetingData?.isNeedChangeHostWithLeaveMeeting(isLeaveWithLinkDevice) == true && activity != null) {
            mHostChangePanelPopupWindow = HostChangePanelPopupWindow(activity)
            mHostChangePanelPopupWindow?.setCallback(object : HostChangePanelPopupWindow.Callback{
                override fun onClick(changeHostF: Int) {
                    mHostChangePanelPopupWindow?.dismiss()
                    if (mHostChangePanelPopupWindow?.selectedItem != null) {
                        if (isLeaveWithLinkDevice) {
                            notifyAllDeviceLeaveMeeting(meetingData?.getUserByUniqueId(meetingData.localUniqueId))
                        }
                        mEngine?.handlerLeaveMeeting(mHostChangePanelPopupWindow?.selectedItem)
                        MeetingSDKApp.getInstance().setLinkId("")
                        MeetingSDKApp.getInstance().setAccessCode("")
                        MeetingSDKApp.getInstance().setMeetingUrl("")
                        showDebugToast("移交后离开会议")
                        LogUtil.i(TAG, "移交后离开会议")
                    }
                }
            })
            mHostChangePanelPopupWindow?.updateListDatas(meetingData)
            mHostChangePanelPopupWindow?.show(rootView, judgeCurrentScreenLand())
        } else {
            // Without a host change, the meeting is left at once with no selected host. Linked
            // devices are notified first when asked, and the stored link id, access code and
            // meeting URL are cleared.
            if (isLeaveWithLinkDevice) {
                if (meetingData != null) {
                    notifyAllDeviceLeaveMeeting(meetingData?.getUserByUniqueId(meetingData.localUniqueId))
                }
            }
            mEngine?.handlerLeaveMeeting(null)
            MeetingSDKApp.getInstance().setLinkId("")
            MeetingSDKApp.getInstance().setAccessCode("")
            MeetingSDKApp.getInstance().setMeetingUrl("")
            showDebugToast("点击离开会议")
            LogUtil.i(TAG, "点击离开会议")
        }
    }

    override fun updateHostChangePanel() {
        if (meetingData != null) {
            // The host list is refreshed only while that panel is showing.
            if (mHostChangePanelPopupWindow?.isShowing == true) {
                mHostChangePanelPopupWindow?.updateListDatas(meetingData)
            }
        }
    }

    override fun hasDialogPanelShow(): Boolean {
        // True if either the host-change or the meeting-over window is showing.
        return if (mHostChangePanelPopupWindow?.isShowing == true) true
        else mMeetingOverPopupWindow?.isShowing == true
    }

    /**
     * On reconnect, all three buttons are redrawn from the view model and every button's alpha
     * goes back to 1.0. On disconnect, the buttons dim to 0.5 and the camera popup closes.
     */
    override fun updateNetworkConnected(connected: Boolean) {
        val alpha = if (connected) 1.0f else 0.5f
        if (connected) {
            if (mEngine != null) {
                updateMicroStatus(mEngine.meetingVM.microStatus)
                updateSpeakerStatus(mEngine.meetingVM.speakerStatus)
                updateCameraStatus(mEngine.meetingVM.cameraStatus)
            }
            bottomViewMenusDelegate?.setAllViewAlpha(alpha)
        } else {
            bottomViewMenusDelegate?.setAllViewAlpha(alpha)
            dismissCameraSwitchWindow()
        }
    }

    override fun dismissAllNativePanel() {
        // Closes the engine's panel fragments and both meeting dialogs.
        mEngine?.closeAllPanelFragment()
        mMeetingOverPopupWindow?.dismiss()
        mHostChangePanelPopupWindow?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending handler work is removed first so the delayed mute-tip dismissal cannot run after
        // destroy. Then the popups close, EventBus is unregistered and the app's meeting data is
        // cleared.
        mHandler?.removeCallbacksAndMessages(null)
        dismissCameraSwitchWindow()
        dismissRouteChangePopupWindow()
        dismissMicrophoneMuteTipPopWindow()
        dismissAllNativePanel()
        EventBus.getDefault().unregister(this)
        MeetingSDKApp.getInstance().clearMeetingData()
    }

    override fun destroyMeeting() {
        super.destroyMeeting()
        runOnUiThread { dismissAllNativePanel() }
    }

    override fun handleEvent(event: String?, datas: Map<String, Any?>?) = Unit

    /**
     * Shows the microphone volume as the mic icon, chosen through MeetingBusinessUtil, but only
     * while online and with the mic open. Returns at once without an activity; the rest runs on
     * the UI thread.
     */
    override fun notifyLocalAudioVolumeChanged(volume: Int) {
        if (activity == null) {
            return
        }
        runOnUiThread {
            if (!isNetConnect()) {
                return@runOnUiThread
            }
            if (mEngine?.meetingVM?.isMicOpen == true) {
                val localAudioVolumeResId: Int = MeetingBusinessUtil.getLocalAudioVolumeResId(volume)
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    localAudioVolumeResId,
                    if (isNetConnect()) 1.0f else 0.5f
                )
            }
        }
    }

    companion object {
        const val TAG = "MeetingFootView"

        //首次显示麦克风静音提示的标记
        const val IS_FIRST_TIME_MICROPHONE_MUTE_TIP_SHOW: String =
            "is_first_time_microphone_mute_tip_show"
    }
}
