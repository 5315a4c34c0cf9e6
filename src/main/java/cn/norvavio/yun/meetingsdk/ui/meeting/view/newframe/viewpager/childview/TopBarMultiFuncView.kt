/*
 * A fragment-style meeting top bar: it shows microphone, speaker and camera menu buttons, a
 * standalone mic button, a battery gauge, a 12-hour clock, a share status bar, and a "more" panel
 * that can be expanded and collapsed. State comes in through the DataEngine.dataHelper observers,
 * the meetingVM device-user LiveData and an initial read of meetingVM in onViewCreated. Each
 * source ends in updateMicroStatus, updateSpeakerStatus or updateCameraStatus, which resolve icons
 * and pass them through the set*Btn helpers to setBtnStatus and the MenuItemView that
 * MultiFuncMenuViewDelegate owns. Taps go from onClick and doMenuAction to the engine, or to the
 * camera and speaker-route popups. onCreate and onDestroy bracket the EventBus registration, and
 * onResume restarts the clock and the battery receiver.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.childview

import android.Manifest
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.battery.BatteryReceiver
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions
import cn.norvavio.yun.meeting.common.bean.bus.ApplySpeakStatusBus
import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.util.MeetingRTCStatus
import cn.norvavio.yun.meetingbase.MeetingConst
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.widget.BatteryView
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.MenuBean
import cn.norvavio.yun.meetingsdk.bean.eventbus.CloseDialog
import cn.norvavio.yun.meetingsdk.bean.eventbus.LocalSpeakerSwitchEvent
import cn.norvavio.yun.meetingsdk.ui.gesture.DragVerticalFrameLayout
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.config.MeetingConfigManager
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool.MeetingSpeakApplyTool
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.ShareStatusBarView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.imp.MultiFuncMenuViewDelegate
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.CameraSwitchPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.MicrophoneMuteTipPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.SpeakerRouterPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.viewmodel.MeetingFootViewModel
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil
import cn.norvavio.yun.meetingsdk.widget.MenuItemView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements ShareStatusBarView.ClickCallback only to forward the share bar's callbacks to
 * clickCallback. Implements View.OnClickListener for the more button, the standalone mic button
 * and the root view, which closes the panel.
 */
class TopBarMultiFuncView() : TopBarMultiFuncBaseView(), ShareStatusBarView.ClickCallback, View.OnClickListener {

    /**
     * The root layout closes the more panel when tapped. Its click listener is set only while the
     * panel is open, and onFragmentBackPressed reads its isClickable as the "panel open" flag.
     */
    private var llRootView: LinearLayout? = null
    private var clContainer: ConstraintLayout? = null
    /**
     * Whenever setBtnStatus updates menu 203, it copies the same alpha, icon and status icon onto
     * this view, so the two mic controls stay the same.
     */
    private var miMicroPhoneView: MenuItemView? = null
    private var flContainer: FrameLayout? = null
    private var flMenuLeft: FrameLayout? = null
    private var llRightView: LinearLayout? = null
    /**
     * Tapping this opens the more panel (see onClick).
     */
    private var ivMoreMenu: ImageView? = null
    /**
     * Hidden while the more panel is open and shown again when the panel closes. It is also
     * registered as the drag capture area of dflContainer.
     */
    private var llCenterView: LinearLayout? = null

    /**
     * Owns the menu item views that getMenuItemView looks up by id. It stays null until initViews
     * runs, so any button update made before then finds no view and changes nothing.
     */
    private var bottomViewMenusDelegate: MultiFuncMenuViewDelegate? = null

    /**
     * Created in onViewCreated only when both mEngine and its meetingVM are non-null.
     */
    private var bottomViewModel: MeetingFootViewModel? = null

    private var dflContainer: DragVerticalFrameLayout? = null
    private var tvSystemTime: TextView? = null

    /**
     * Formats the clock as a 12-hour time with an English AM/PM marker; for example, 14:05 is
     * shown as "02:05 PM".
     */
    private var mHourMinSimpleDateFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
    /**
     * Created again on every onResume and released in onDestroy.
     */
    private var mBatteryReceiver: BatteryReceiver? = null
    private var tvBatteryNumber: TextView? = null
    private var vBattery: BatteryView? = null

    /**
     * Each popup field keeps only the most recently shown instance. The popUp methods dismiss the
     * old instance before creating a new one.
     */
    private var cameraSwitchPopupWindow: CameraSwitchPopupWindow? = null
    private var speakerRouterPopupWindow: SpeakerRouterPopupWindow? = null
    private var microMuteTipPopWindow: MicrophoneMuteTipPopupWindow? = null

    // 底栏高度
    private var rootViewHeight = 0f
    /**
     * Built in initViews only if a context is attached at that moment. Otherwise it stays null,
     * and every call on it is skipped.
     */
    private var shareStatusBarView: ShareStatusBarView? = null

    /**
     * Receives the forwarded share bar callbacks and the rotate menu action. While it is null,
     * those events are dropped.
     */
    private var clickCallback: ShareStatusBarView.ClickCallback? = null


    companion object {
        const val TAG = "TopBarMultiFuncView"
        /**
         * The "what" code for the clock message. sendTimeUpdateMes removes any pending message
         * with this code before it queues a new one, so at most one tick waits in the queue.
         */
        const val TIME_CLOCK = 10011
    }

    /**
     * Runs on the main looper, so the clock task always touches tvSystemTime on the UI thread.
     * Only TIME_CLOCK messages that carry a Runnable are run here. Runnables queued with
     * postDelayed, such as the mute-tip dismissal, are run by the Handler's normal callback
     * dispatch and never reach handleMessage.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == TIME_CLOCK && msg.obj is Runnable) {
                (msg.obj as Runnable).run()
            }
        }
    }

    /**
     * A self-rescheduling tick: it writes the current time and queues itself again 60 000 ms
     * later. The loop ends when the fragment is no longer added or when onDestroy clears the
     * handler. Ticks count from the moment of the run, not from minute boundaries. For example, a
     * tick at 10:00:50 shows "10:00 AM" and the next tick comes at 10:01:50, so the minute can
     * change up to about a minute before the display does.
     */
    private val timeUpdateTask = object : Runnable {
        override fun run() {
            if (isAdded) {
                tvSystemTime?.text = mHourMinSimpleDateFormat.format(
                    Calendar.getInstance().time
                )
                sendTimeUpdateMes(60*1000)
            }
        }
    }

    /**
     * Sets the engine before any lifecycle callback runs. initViews dereferences mEngine with !!
     * when it builds the share bar, so the engine must be set before then.
     */
    constructor(mEngine: IMeetingEngine) : this() {
        setMeetingEngine(mEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootViewHeight = resources.getDimension(R.dimen.meetingsdk_bottom_bar_height)
        // Registered in onCreate and unregistered in onDestroy, so handleCloseDialog receives
        // events for the whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Registering runs again on every resume. registerBatteryReceiver first unregisters the
        // previous receiver, so pause and resume cycles do not stack receivers.
        registerBatteryReceiver()
        // A zero delay refreshes the clock at once when the screen returns, instead of waiting for
        // the next scheduled tick.
        sendTimeUpdateMes()
        shareStatusBarView?.showShareStatusBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending clock tick and any pending mute-tip dismissal, so neither runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null)

        dismissCameraSwitchWindow()
        dismissRouteChangePopupWindow()
        dismissMicrophoneMuteTipPopWindow()

        EventBus.getDefault().unregister(this)
        unregisterBatteryReceiver()
    }

    /**
     * 处理弹窗动作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCloseDialog(closeDialog: CloseDialog?) {
        // Reacts only to CloseDialog events whose fromTag equals "MeetingMainViewBase". Null
        // events and events from other sources leave the popups open.
        if (closeDialog != null && "MeetingMainViewBase" == closeDialog.fromTag) {
            dismissRouteChangePopupWindow()
            dismissCameraSwitchWindow()
            dismissMicrophoneMuteTipPopWindow()
        }
    }

    /**
     * Binds the views and builds the menu delegate, share bar and standalone mic button. It must
     * run before onViewCreated's observers fire, because every button update goes through
     * bottomViewMenusDelegate and miMicroPhoneView.
     */
    override fun initViews(view: View?) {

        llRootView = view?.findViewById(R.id.ll_root_view)
        clContainer = view?.findViewById(R.id.cl_status_bar)
        flContainer = view?.findViewById(R.id.fl_menu_bar)
        llRightView = view?.findViewById(R.id.ll_right_view)

        // The delegate receives this view and the right container's id. After its initViews,
        // getMenuItemView can resolve the ids 203, 204, 205 and 209 used throughout the class.
        bottomViewMenusDelegate = MultiFuncMenuViewDelegate(this, R.id.ll_right_view)
        bottomViewMenusDelegate?.initViews(llRightView)

        // 共享条相关
        flMenuLeft = view?.findViewById(R.id.ll_menu_left)
        // The share bar needs a context to inflate its layout. It gets the engine, uses this view
        // as its click callback (its clicks are then forwarded to clickCallback), and is inserted
        // into the left menu container.
        context?.let {

            shareStatusBarView = ShareStatusBarView(it, R.layout.meetingsdk_meeting_multi_func_sharestatus)
            shareStatusBarView!!.setEngine(mEngine!!)
            shareStatusBarView!!.setClickCallback(this)
            shareStatusBarView!!.addToContainer(flMenuLeft)
        }

        llCenterView = view?.findViewById(R.id.ll_center_menu)
        dflContainer = view?.findViewById(R.id.dfl_container)
        // 设置滑动区域id
        dflContainer?.addCaptureViewId(R.id.ll_center_menu)

        tvBatteryNumber = view?.findViewById(R.id.tv_battery_number)
        vBattery = view?.findViewById(R.id.v_battery)

        tvSystemTime = view?.findViewById(R.id.tv_time)

        ivMoreMenu = view?.findViewById(R.id.tv_more_menu)
        ivMoreMenu?.setOnClickListener(this)

        miMicroPhoneView = view?.findViewById(R.id.tv_audio_menu)
        // 静音按钮去除背景
        miMicroPhoneView?.background = null
        miMicroPhoneView?.setOnClickListener(this)
        // Gives the standalone mic button the default style of menu 203, so it looks like the mic
        // item before the first status update arrives.
        if (context != null) {
            miMicroPhoneView?.bindBean(MultiFuncMenuViewDelegate.getDefaultMenuStyle(203, context!!))
        }
        // Sets the three battery gauge colours to near-opaque and fully white variants so that
        // they match the dark bar.
        vBattery?.setBatteryColor(
            R.color.meetingbase_color_white_alpha90,
            R.color.meetingbase_color_white_alpha90,
            R.color.meetingbase_white
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //避免mEngine和meetingvm为空的情况
        if (mEngine == null || mEngine!!.meetingVM == null) return
        // A custom factory is needed because MeetingFootViewModel takes the engine and this view
        // as constructor arguments. ViewModelProvider calls create only when this fragment has no
        // instance yet, so a recreated view gets the existing model back.
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return MeetingFootViewModel(mEngine, this@TopBarMultiFuncView) as T
            }
        }
        bottomViewModel = ViewModelProvider(this, factory).get(
            MeetingFootViewModel::class.java
        )
        // Every observer below is tied to viewLifecycleOwner, so LiveData removes them
        // automatically when the view is destroyed and does not deliver to a dead view.
        bottomViewModel?.observerDataEngine(viewLifecycleOwner)
        DataEngine.dataHelper.let {
            // The audio status value is only logged. The observer then re-reads the mic and
            // speaker state from meetingVM, so a change to the overall audio switch refreshes both
            // buttons.
            it.observeAudioStatus(viewLifecycleOwner, Observer{ status: MeetingRTCStatus<Int>? ->
                if (status == null) {
                    LogUtil.d(TAG, "audio status refresh status is null")
                    return@Observer
                }
                LogUtil.d(TAG, "audio status refresh status is" + status.status)
                updateMicroStatus(mEngine!!.meetingVM.microStatus)
                updateSpeakerStatus(mEngine!!.meetingVM.speakerStatus)
            })
            // Unlike the audio status observer, this one passes the emitted status straight to
            // updateMicroStatus.
            it.observeMicroStatus(viewLifecycleOwner, Observer { status: MeetingRTCStatus<Int>? ->
                if (status == null) {
                    LogUtil.d(TAG, "mic status refresh status is null")
                    return@Observer
                }
                LogUtil.d(TAG, "mic status refresh status is" + status.status)
                updateMicroStatus(status.status)
            })
            // The share bar is refreshed before the null check, so it updates even on a null
            // speaker emission.
            it.observeSpeakerStatus(viewLifecycleOwner, Observer { status: MeetingRTCStatus<Int>? ->
                shareStatusBarView?.showShareStatusBar()
                if (status == null) {
                    LogUtil.d(TAG, "speaker status refresh status is null")
                    return@Observer
                }
                LogUtil.d(TAG, "speaker status refresh status is" + status.status)
                updateSpeakerStatus(status.status)
            })
            // Pushes the emitted camera status into updateCameraStatus.
            it.observeCameraStatus(viewLifecycleOwner, Observer { status: MeetingRTCStatus<Int>? ->
                if (status == null) {
                    LogUtil.d(TAG, "mic status refresh status is null")
                    return@Observer
                }
                LogUtil.d(TAG, "mic status refresh status is" + status.status)
                updateCameraStatus(status.status)
            })
            // A route change affects the speaker icon only through the status-2 branch of
            // updateSpeakerStatus, which reads meetingVM.audioRoute. That is why the current
            // speakerStatus is passed again instead of the route value.
            it.observeAudioRoute(viewLifecycleOwner, Observer { status: MeetingRTCStatus<Int>? ->
                if (status == null) {
                    LogUtil.d(TAG, "AudioRoute refresh is null")
                    return@Observer
                }
                LogUtil.d(TAG, "AudioRoute refresh is" + status.status)
                updateSpeakerStatus(mEngine!!.meetingVM.speakerStatus)
            })

            // Only non-null users are forwarded. The null case, which clears the tags, is reached
            // instead through setRtcDeviceUserStatus.
            it.observeAudioUser(viewLifecycleOwner, Observer{ status: MeetingUserBean? ->
                if (status == null) {
                    LogUtil.d(TAG, "AudioUser refresh is null")
                    return@Observer
                }
                LogUtil.d(TAG, "AudioUser refresh is" + status.userId)
                onAudioDeviceChanged(status)
            })

            // Same pattern as the audio-user observer, but for the camera: a non-null user updates
            // the camera icon and the device tag.
            it.observeCameraUser(viewLifecycleOwner, Observer { status: MeetingUserBean? ->
                if (status == null) {
                    LogUtil.d(TAG, "CameraUser refresh is null")
                    return@Observer
                }
                LogUtil.d(TAG, "CameraUser refresh is" + status.userId)
                onCameraDeviceChanged(status)
            })
            // Bound to viewLifecycleOwner, like the observers above.
            it.observeHost(viewLifecycleOwner, Observer<BaseUserBus> {
                shareStatusBarView?.showShareStatusBar()
            })
        }
        val meetingVM = mEngine!!.meetingVM
        // The device-user status integer is mapped to button resets in setRtcDeviceUserStatus.
        meetingVM.dataRepository.getRtcDeviceUserStatus().observe(viewLifecycleOwner) {
            setRtcDeviceUserStatus(it)
        }
        // Skips emissions whose wrapper or inner data is null. Otherwise it refreshes the mic
        // button from meetingVM, because the mic icon for status 1 depends on the speak-apply
        // state handled by MeetingSpeakApplyTool.
        DataEngine.dataHelper.observerLocalApplySpeakStatus(viewLifecycleOwner, Observer { data: ApplySpeakStatusBus? ->
            data?.data ?: return@Observer
            if (meetingVM == null) return@Observer
            updateMicroStatus(meetingVM.microStatus)
        })
        //获取当前最新的成员信息
        if (meetingVM != null) {
            // Pushes the current state once after the observers are registered, so the buttons are
            // correct even before any LiveData emits a change.
            val audioUser = meetingVM.audioUser
            if (audioUser != null) {
                onAudioDeviceChanged(audioUser)
            }
        }
        if (meetingVM != null) {
            val cameraUser = meetingVM.cameraUser
            if (cameraUser != null) {
                onCameraDeviceChanged(cameraUser)
            }
        }
        if (meetingVM != null) {
            updateMicroStatus(meetingVM.microStatus)
        }
        if (meetingVM != null) {
            updateCameraStatus(meetingVM.cameraStatus)
        }
        // When handlerSpeakerRouteForFoldScreen returns true, the initial speaker refresh is
        // skipped and the speaker button keeps its look until an observer emits.
        if (!mEngine!!.handlerSpeakerRouteForFoldScreen() && meetingVM != null) {
            updateSpeakerStatus(meetingVM.speakerStatus)
        }
    }

    override fun handleEvent(event: String, params: MutableMap<String, Any>?) {

    }

    /**
     * 设备状态刷新
     */
    private fun setRtcDeviceUserStatus(status: Int) {
        // Full opacity when connected and 0.5 when offline. The same rule is repeated in every
        // update method.
        val alpha = if (isNetConnect()) 1f else 0.5f
        // Status 7 and status 1 reset the mic and speaker buttons; 8 and 2 reset the camera; 3 and
        // 9 reset all three; any other value changes nothing. Each reset first clears the tags
        // through onAudioDeviceChanged(null) or onCameraDeviceChanged(null), then shows the
        // default icon with the disable status icon. updateMicroStatus passes 7 when there is no
        // audio user, and updateCameraStatus passes 8 when there is no camera user.
        when (status) {
            7 -> {
                onAudioDeviceChanged(null)
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_ic_index_audio_open_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_ic_index_speakerphone_on_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
            1 -> {
                onAudioDeviceChanged(null)
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_ic_index_audio_open_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_ic_index_speakerphone_on_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
            8 -> {
                onCameraDeviceChanged(null)
                setCameraBtn(
                    R.string.meetingsdk_index_camera,
                    R.drawable.meetingsdk_index_video_open_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
            2 -> {
                onCameraDeviceChanged(null)
                setCameraBtn(
                    R.string.meetingsdk_index_camera,
                    R.drawable.meetingsdk_index_video_open_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
            3 -> {
                onAudioDeviceChanged(null)
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_ic_index_audio_open_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_ic_index_speakerphone_on_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                onCameraDeviceChanged(null)
                setCameraBtn(
                    R.string.meetingsdk_index_camera,
                    R.drawable.meetingsdk_index_video_open_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
            9 -> {
                onAudioDeviceChanged(null)
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_ic_index_audio_open_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                setSpeakerBtn(
                    R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_ic_index_speakerphone_on_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
                onCameraDeviceChanged(null)
                setCameraBtn(
                    R.string.meetingsdk_index_camera,
                    R.drawable.meetingsdk_index_video_open_white,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                    alpha
                )
            }
        }
    }

    /**
     * Forwarded unchanged to the external clickCallback. A null callback drops the event. The next
     * three overrides follow the same rule.
     */
    override fun onClickMoreMenu(clickView: View) {
        clickCallback?.onClickMoreMenu(clickView)
    }

    override fun onclickRotate() {
        clickCallback?.onclickRotate()
    }

    override fun onClickStopShare() {
        clickCallback?.onClickStopShare()
    }

    override fun onclickChooseShare() {
        clickCallback?.onclickChooseShare()
    }

    /**
     * Handles three view ids: the more button opens the panel, the standalone mic toggles the mic,
     * and the root view closes the panel. Clicks on any other id are ignored.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        // Opening shows the menu bar and the status bar and hides the center strip. The root
        // becomes clickable with this as its listener, so the next tap anywhere on the root closes
        // the panel again.
        if (R.id.tv_more_menu == id) {
            //展示被关闭的 view
            flContainer?.visibility = View.VISIBLE
            clContainer?.visibility = View.VISIBLE
            llCenterView?.visibility = View.GONE
            llRootView?.setOnClickListener(this)
            llRootView?.isClickable = true
        } else if (R.id.tv_audio_menu == id) {//静音
            // Repeated quick taps on the mic are dropped, so only the first of a burst reaches the
            // engine.
            if (isFastClick) {
                return
            }
            doMenuAction(203, v)
        } else if (R.id.ll_root_view == id) {
            //关闭底部更多
            llRootView?.setOnClickListener(null)
            // Disabling clickability also makes onFragmentBackPressed treat the panel as closed.
            llRootView?.isClickable = false
            flContainer?.visibility = View.GONE
            clContainer?.visibility = View.GONE
            llCenterView?.visibility = View.VISIBLE
        }
    }

    /**
     * Dispatches menu ids: 231 rotates through clickCallback, 203 toggles the mic in the engine,
     * 204 opens the speaker logic, 205 opens the camera logic, and 209 only shows a debug toast.
     * Other ids do nothing.
     */
    override fun doMenuAction(menuId: Int, v: View?) {
        when (menuId) {
            231 -> {
                clickCallback?.onclickRotate()
            }
            203 -> {
                LogUtil.d("TopBarMultiFuncView", "click mic")
                mEngine?.onClickMicPhoneBtn()
            }
            204 -> {
                LogUtil.d("TopBarMultiFuncView", "click speaker")
                onclickSpeakerBtn()
            }
            205 -> {
                LogUtil.d("TopBarMultiFuncView", "click camera")
                // UI显示切换摄像头按钮
                clickCameraBtn()
            }
            209 -> {
                showDebugToast("暂时未实现")
            }
        }
    }
    /**
     * Checks run in order: network first, then meetingVM, then camera user. If no camera device
     * user exists, the engine is asked to show the local device dialog with argument 1.
     */
    private fun clickCameraBtn() {
        if (!meetingData.mNetworkConnected) {
            showDebugToast("网络未连接")
            return
        }
        if (mEngine?.meetingVM == null) {
            return
        }
        if (mEngine!!.meetingVM.cameraUser == null) {
            // 视频未开启
            mEngine!!.showRTCDeviceLocalDialog(1)
            return
        }
        // When the camera device is local, a false result from checkSelfPermission sends the click
        // straight to the engine, and a true result opens the camera switch popup. A remote camera
        // device is always toggled directly through the engine.
        if (meetingData.isLocalUsedCameraDevice) {
            if (!mEngine!!.checkSelfPermission(Manifest.permission.CAMERA, MeetingConst.REQUEST_RECORD_CAMERA_PERMISSION, false)) {
                mEngine?.onClickCameraBtn()
            } else {
                popUpCameraSwitchWindow()
            }
        } else {
            mEngine?.onClickCameraBtn()
        }
    }

    /**
     * Uses fixed beauty parameters: smoothness 0.5, lightening 0.5, normal contrast and redness
     * 0.1. Only the on/off flag is saved in MeetingConfigManager, not the parameters.
     */
    private fun handleSetBeauty(enable: Boolean) {
        if (mEngine == null) return
        val beautyOptions = KSRTCBeautyOptions()
        beautyOptions.smoothness = 0.5f
        beautyOptions.lightening = 0.5f
        beautyOptions.contrastLevel = KSRTCBeautyOptions.ContrastLevel.LIGHTENING_CONTRAST_NORMAL
        beautyOptions.redness = 0.1f
        mEngine?.settingItemChanged("beauty", enable, beautyOptions)
        MeetingConfigManager.getInstance().saveBeautyConfig(enable)
    }

    /**
     * When rtcCtrl is null, nothing is switched on the engine, but the flag is still saved.
     */
    private fun handleVirtualBackground(enable: Boolean) {
        val ctrl: IMeetingRtcCtrl? = mEngine?.rtcCtrl
        ctrl?.enableVirtualBackground(enable)
        MeetingConfigManager.getInstance().saveVirtualBackgroundConfig(enable)
    }

    /**
     * 切换摄像头弹窗
     */
    private fun dismissCameraSwitchWindow() {
        // Dismisses only a window that is showing. The instance stays in the field until
        // popUpCameraSwitchWindow replaces it.
        if (cameraSwitchPopupWindow != null && cameraSwitchPopupWindow!!.isShowing) {
            cameraSwitchPopupWindow?.dismiss()
        }
    }

    /**
     * 扬声器弹窗
     */
    private fun dismissRouteChangePopupWindow() {
        if (speakerRouterPopupWindow != null && speakerRouterPopupWindow!!.isShowing) {
            speakerRouterPopupWindow?.dismiss()
        }
    }

    /**
     * 麦克风静音提示弹窗
     */
    private fun dismissMicrophoneMuteTipPopWindow() {
        // Called from the delayed 5 s task, from the close-dialog event and from onDestroy.
        microMuteTipPopWindow?.dismiss()
    }

    /**
     * 弹出切换摄像头窗口
     */
    private fun popUpCameraSwitchWindow() {
        // The old window is dismissed before a new one is created, so at most one camera switch
        // window is visible.
        dismissCameraSwitchWindow()
        val activity = activity
        if (activity != null) {
            cameraSwitchPopupWindow = CameraSwitchPopupWindow(activity)
            val vm = mEngine?.meetingVM
            // Defaults to false when the engine or meetingVM is missing. The flag chooses which
            // menu list CameraSwitchPopupWindow.getMenuList returns.
            var isCameraOpen = false
            if (mEngine != null && vm != null) {
                isCameraOpen = vm.isCameraOpen
            }
            cameraSwitchPopupWindow?.setMenuBeanList(CameraSwitchPopupWindow.getMenuList(isCameraOpen).toMutableList())
            cameraSwitchPopupWindow?.setCheckMenuBeanList(CameraSwitchPopupWindow.getConfigMenuList().toMutableList())
            // Network state is checked again at click time, because the connection can drop while
            // the popup is open. Id 230 switches the camera, and ids 205 and 11 both toggle the
            // camera.
            cameraSwitchPopupWindow?.setItemClick {
                if (!isNetConnect()) {
                    showDebugToast("网络未连接")
                    return@setItemClick
                }
                when (it.id) {
                    230 -> {
                        mEngine?.onClickSwitchCamera()
                    }
                    205,
                    11 -> {
                        mEngine?.onClickCameraBtn()
                    }
                    else -> {
                        Log.d(TAG, "not illegal")
                    }
                }
            }
            // The checkbox rows map id 232 to beauty and id 233 to the virtual background, each
            // receiving the new checked state.
            cameraSwitchPopupWindow?.setItemCheckClick { menuBean, isChecked ->
                if (!isNetConnect()) {
                    showDebugToast("网络未连接")
                    return@setItemCheckClick
                }
                when (menuBean.id) {
                    232 -> {
                        handleSetBeauty(isChecked)
                    }
                    233 -> {
                        handleVirtualBackground(isChecked)
                    }
                    else -> {
                        Log.d("MeetingFootView", "not illegal")
                    }
                }
            }
            cameraSwitchPopupWindow?.createDevicePopMenu()
            // Anchored under the camera menu item (id 205).
            cameraSwitchPopupWindow?.showPopUpMenuDown(getMenuItemView(205))
        }
    }

    /**
     * The callback may arrive off the main thread, so the button update is wrapped in
     * runOnUiThread. Only a connected session with the mic open gets a volume-level icon. The
     * three-argument setMicroBtn also clears the status icon. Because the block has already
     * returned when offline, the alpha computed inside is always 1 here.
     */
    override fun notifyLocalAudioVolumeChanged(volume: Int) {
        if (activity == null) return
        runOnUiThread {
            if (!isNetConnect()) {
                return@runOnUiThread
            }
            if (mEngine != null && mEngine!!.meetingVM != null) {
                val isAudioOn = mEngine!!.meetingVM.isMicOpen
                if (isAudioOn) {
                    val alpha = if (isNetConnect()) 1f else 0.5f
                    setMicroBtn(R.string.meetingsdk_index_micro, MeetingBusinessUtil.getLocalAudioVolumeResIdForDark(volume), alpha)
                }
            }
        }
    }

    /**
     * On reconnect, all three buttons are rebuilt from meetingVM and then set to full opacity. On
     * disconnect, only the opacity drops to 0.5 and the camera popup closes; the icons keep their
     * last state.
     */
    override fun updateNetworkConnected(connected: Boolean) {
        val alpha = if (connected) 1f else 0.5f
        if (connected) {
            if (mEngine != null) {
                updateMicroStatus(mEngine!!.meetingVM.microStatus)
                updateSpeakerStatus(mEngine!!.meetingVM.speakerStatus)
                updateCameraStatus(mEngine!!.meetingVM.cameraStatus)
            }
            bottomViewMenusDelegate?.setAllViewAlpha(alpha)
        } else {
            bottomViewMenusDelegate?.setAllViewAlpha(alpha)
            dismissCameraSwitchWindow()
        }
    }

    /**
     * A missing engine counts as disconnected, which also dims the buttons to 0.5.
     */
    private fun isNetConnect(): Boolean {
        return mEngine?.isNetConnected ?: false
    }
    /**
     * Checks run in order. With no audio user, the mic and speaker are reset through status 7.
     * With the audio switch off, the disable icon is shown with the disconnect status icon.
     * Otherwise status 2 shows the open icon; status 1 defers to MeetingSpeakApplyTool with 3 and
     * shows the mute tip when it reports success; statuses 3 and 4 show the disable icon. Other
     * values leave the button unchanged.
     */
    private fun updateMicroStatus(status: Int) {
        LogUtil.d(
            TAG,
            "updateMicroStatus() called with: status = [$status]"
        )

        if (mEngine != null && mEngine!!.meetingVM.audioUser == null) {
            setRtcDeviceUserStatus(7)
            return
        }
        val alpha = if (isNetConnect()) 1f else 0.5f
        if (!isAudioOn()) {
            setMicroBtn(
                R.string.meetingsdk_index_micro,
                R.drawable.meetingsdk_icon_micro_disable,
                R.drawable.meetingsdk_ic_bottom_rtc_status_disconnect,
                alpha
            )
            return
        }
        when (status) {
            2 -> setMicroBtn(
                R.string.meetingsdk_index_micro,
                R.drawable.meetingsdk_ic_index_audio_open_white,
                alpha
            )
            1 -> {
                val handleMicSuc = MeetingSpeakApplyTool.setLocalMicroPhoneBtnRes(3, alpha
                ) { textId: Int, resId: Int, btnAlpha: Float -> setMicroBtn(textId, resId, btnAlpha) }
                if (handleMicSuc) {
                    showMicrophoneMuteTipPopWindow()
                }
            }
            3, 4 -> {
                setMicroBtn(
                    R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_icon_micro_disable, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha
                )
            }
            else -> {
            }
        }
    }

    /**
     * Unlike the mic, a missing audio user leaves the speaker button unchanged. Every update that
     * passes that check dismisses the route popup, so a stale selection is never shown. With audio
     * off, the disable icon and the disconnect status icon are shown.
     */
    private fun updateSpeakerStatus(status: Int) {
        LogUtil.d(
            TAG,
            "updateSpeakerStatus() called with: isAudioOn = [" + isAudioOn() + "], status = [" + status + "]"
        )
        if (mEngine != null && mEngine!!.meetingVM.audioUser == null) {
            return
        }
        dismissRouteChangePopupWindow()
        val alpha = if (isNetConnect()) 1f else 0.5f
        if (!isAudioOn()) {
            setSpeakerBtn(
                R.string.meetingsdk_more_speakerphone,
                R.drawable.meetingsdk_icon_speakerphone_disable,
                R.drawable.meetingsdk_ic_bottom_rtc_status_disconnect,
                alpha
            )
            return
        }
        when (status) {
            // When status 2 belongs to another user's audio device, the generic speaker-on icon is
            // used with no status icon. For the local user, the route picks the icon: 0 or 2 gives
            // headset, 1 gives earpiece, 5 gives bluetooth, and anything else gives speakerphone.
            // For example, local user, status 2 and route 5 produce the bluetooth label and icon.
            2 -> {
                if (mEngine!!.meetingVM.audioUser == null || meetingData.localUser == null) {
                    LogUtil.d(TAG, "audio User is null")
                    return
                }
                if (!TextUtils.equals(mEngine!!.meetingVM.audioUser?.userId, meetingData.localUser.userId)
                ) {
                    setSpeakerBtn(
                        R.string.meetingsdk_more_speakerphone,
                        R.drawable.meetingsdk_ic_index_speakerphone_on_white, -1, alpha)
                } else {
                    when (mEngine!!.meetingVM.audioRoute) {
                        0, 2 -> setSpeakerBtn(
                            R.string.meetingsdk_more_headset,
                            R.drawable.meetingsdk_icon_airhead_white, alpha
                        )
                        1 -> setSpeakerBtn(
                            R.string.meetingsdk_more_speakerphone_close,
                            R.drawable.meetingsdk_ic_index_speaker_earpiece_white, alpha
                        )
                        5 -> setSpeakerBtn(
                            R.string.meetingsdk_more_bluetooth,
                            R.drawable.meetingsdk_icon_bluetooth_white, alpha
                        )
                        else -> setSpeakerBtn(
                            R.string.meetingsdk_more_speakerphone,
                            R.drawable.meetingsdk_ic_index_speakerphone_on_white, alpha
                        )
                    }
                }
            }
            1 -> setSpeakerBtn(
                R.string.meetingsdk_more_speakerphone,
                R.drawable.meetingsdk_ic_index_speakerphone_close_white, alpha
            )
            3, 4 -> setSpeakerBtn(
                R.string.meetingsdk_more_speakerphone,
                R.drawable.meetingsdk_icon_speakerphone_disable,
                R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                alpha
            )
            else -> {
            }
        }
    }

    /**
     * Each update first closes the camera popup. With no camera user, the button is reset through
     * status 8. Otherwise status 2 and status 1 pick the video open and close icons, and statuses
     * 3 and 4 show the disable icon. Other values change nothing.
     */
    private fun updateCameraStatus(status: Int) {
        LogUtil.d(
            TAG,
            "updateCameraStatus() called with: isAudioOn = [" + isAudioOn() + "], status = [" + status + "]"
        )
        dismissCameraSwitchWindow()
        val alpha = if (isNetConnect()) 1f else 0.5f
        if (mEngine != null && mEngine!!.meetingVM.cameraUser == null) {
            //设置为摄像头关闭状态
            setRtcDeviceUserStatus(8)
            return
        }

        when (status) {
            2 -> setCameraBtn(
                R.string.meetingsdk_index_camera,
                R.drawable.meetingsdk_index_video_open_white, alpha
            )
            1 -> setCameraBtn(
                R.string.meetingsdk_index_camera,
                R.drawable.meetingsdk_index_video_close_white, alpha
            )
            3, 4 -> setCameraBtn(
                R.string.meetingsdk_index_camera,
                R.drawable.meetingsdk_icon_camera_disable,
                R.drawable.meetingsdk_ic_bottom_rtc_status_disable,
                alpha
            )
            else -> {
            }
        }
    }

    /**
     * Returns false when there is no engine or meetingVM, which makes the mic and speaker show
     * their disabled look.
     */
    private fun isAudioOn(): Boolean {
        if (mEngine != null && mEngine!!.meetingVM != null) {
            return mEngine!!.meetingVM.isAudioOpen
        }
        return false
    }

    // **********下面键设置图标******************************************************************************

    private fun onAudioDeviceChanged(deviceUser: MeetingUserBean?) {
        // With a null user, the tags on the mic and speaker items are cleared and the icons are
        // left as they are.
        if (deviceUser == null) {
            setBtnTag(203, -1)
            setBtnTag(204, -1)
            return
        }
        // The device user's own mic and speaker states drive the icons before the tag is decided.
        updateMicroStatus(deviceUser.micState)
        updateSpeakerStatus(deviceUser.speakerState)
        // When the audio device is local, no device-type tag is needed.
        if (meetingData.isLocalUsedAudioDevice) {
            setBtnTag(203, -1)
            setBtnTag(204, -1)
            return
        }
        // 1. 改变tag
        //其他设备是否有 音频设备
        val tagResId = MeetingBusinessUtil.getDeviceTypeIcon(deviceUser.deviceType)
        // The mic and speaker share one audio device, so both items get the same device-type tag.
        setBtnTag(203, tagResId)
        setBtnTag(204, tagResId)
    }

    private fun onCameraDeviceChanged(deviceUser: MeetingUserBean?) {
        // With a null user, the camera tag is cleared and the icon is left unchanged.
        if (deviceUser == null) {
            setBtnTag(205, -1)
            return
        }
        updateCameraStatus(deviceUser.cameraState)
        if (meetingData.isLocalUsedCameraDevice) {
            setBtnTag(205, -1)
            return
        }

        //其他设备是否有摄像 设备
        val tagResId = MeetingBusinessUtil.getDeviceTypeIcon(deviceUser.deviceType)
        // Only a positive resource id is used as a tag. A zero or negative result from
        // getDeviceTypeIcon clears the tag, using -1 as the "none" value everywhere in this class.
        if (tagResId > 0) {
            setBtnTag(205, tagResId)
        } else {
            setBtnTag(205, -1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_meeting_multi_func_view
    }

    /**
     * @param alpha 透明度
     */
    private fun setMicroBtn(txtId: Int, resId: Int, statusResId: Int, alpha: Float) {
        // The four-argument variants carry an explicit status icon. The three-argument overloads
        // below pass -1, which clears the status icon.
        setBtnStatus(203, txtId, resId, statusResId, alpha)
    }

    private fun setSpeakerBtn(txtId: Int, resId: Int, statusResId: Int, alpha: Float) {
        setBtnStatus(204, txtId, resId, statusResId, alpha)
    }

    private fun setCameraBtn(txtId: Int, resId: Int, statusResId: Int, alpha: Float) {
        setBtnStatus(205, txtId, resId, statusResId, alpha)
    }

    private fun setCameraBtn(txtId: Int, resId: Int, alpha: Float) {
        setBtnStatus(205, txtId, resId, -1, alpha)
    }

    private fun setMicroBtn(txtId: Int, resId: Int, alpha: Float) {
        setBtnStatus(203, txtId, resId, -1, alpha)
    }

    private fun setSpeakerBtn(txtId: Int, resId: Int, alpha: Float) {
        setBtnStatus(204, txtId, resId, -1, alpha)
    }

    private fun setBtnTag(menuId: Int, resId: Int) {
    }

    /**
     * Looks up the menu item, then posts the changes to that view's message queue, so updates from
     * any thread are applied on the UI thread. When the item is not found, nothing is applied, and
     * the standalone mic is not updated either.
     */
    private fun setBtnStatus(
        menuId: Int,
        textId: Int,
        iconId: Int,
        statusId: Int,
        alpha: Float
    ) {
        val menuView: MenuItemView? = getMenuItemView(menuId)
        if (menuView != null) {
            menuView.post {
                menuView.alpha = alpha
                menuView.setMenuBg(R.drawable.meetingsdk_multi_func_menu_bg_black)
                menuView.setMenuIcon(iconId)
                menuView.setStatusIcon(statusId)
            }
            if (203 == menuId) {
                //同步更新单独的麦克风按钮
                if (miMicroPhoneView == null) return
                miMicroPhoneView?.post {
                    miMicroPhoneView?.alpha = alpha
                    miMicroPhoneView?.setMenuBg(R.drawable.meetingsdk_multi_func_menu_bg_black)
                    miMicroPhoneView?.setMenuIcon(iconId)
                    miMicroPhoneView?.setStatusIcon(statusId)
                }
            }
        }
    }

    /**
     * Returns null until initViews has created the delegate, and also for any id that the delegate
     * does not hold.
     */
    override fun getMenuItemView(menuId: Int): MenuItemView? {
        var menuItemView: MenuItemView? = null
        if (null != bottomViewMenusDelegate) {
            menuItemView = bottomViewMenusDelegate!!.getMenuView(menuId)
        }
        return menuItemView
    }

    /**
     * Shows the unread count as a badge on menu item 209, if that item exists.
     */
    override fun updateUnReadView(countNumber: Int) {
        val menuItemView: MenuItemView? = getMenuItemView(209)
        menuItemView?.setRedNum(countNumber)
    }

    /**
     * Any configuration change, such as rotation, closes the more panel through dismissMorePanel.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismissMorePanel()
    }

    /**
     * Picks the anchor in order: the mic menu item if it is shown, then the standalone mic if it
     * is shown, otherwise nothing. With no visible anchor, no tip appears.
     */
    private fun showMicrophoneMuteTipPopWindow() {
        var anchorView = getMenuItemView(203)
        if (anchorView == null || !anchorView.isShown) {
            anchorView = if (miMicroPhoneView != null && miMicroPhoneView!!.isShown) {
                miMicroPhoneView
            } else {
                null
            }
        }
        if (anchorView == null) return
        val activity = activity

        // A null result means the tip was not shown. In that case the speaker popup stays open and
        // nothing is scheduled.
        val popupWindow = MicrophoneMuteTipPopupWindow.checkAndShowPopWindow(activity, anchorView, false)
        if (popupWindow != null) {
            // 互斥
            dismissRouteChangePopupWindow()
            microMuteTipPopWindow = popupWindow
            // Posted on mHandler, so the 5000 ms auto-dismiss is cancelled by
            // removeCallbacksAndMessages in onDestroy.
            mHandler.postDelayed({ dismissMicrophoneMuteTipPopWindow() }, 5000)
        }
    }
    /**
     * Receiver for the forwarded share bar callbacks and the rotate menu action. It may be set at
     * any time, and events arriving before then are dropped.
     */
    fun setClickCallback(clickCallback: ShareStatusBarView.ClickCallback) {
        this.clickCallback = clickCallback
    }
    /**
     * While the more panel is open, back closes it and consumes the press. Otherwise the base
     * class decides.
     */
    override fun onFragmentBackPressed(): Boolean {
        if (null != llRootView && llRootView!!.isClickable) {
            //关闭底部更多
            onClick(llRootView)
            return true
        }
        return super.onFragmentBackPressed()
    }

    /**
     * 处理扬声器点击
     */
    private fun onclickSpeakerBtn() {
        // A decision ladder. A missing activity or local user stops at once. A foreign or missing
        // audio user, or audio switched off, sends the click straight to the engine.
        if (activity == null) {
            return
        }
        if (meetingData != null && mEngine != null) {
            if (meetingData.localUser == null) {
                return
            }
            if (mEngine!!.meetingVM.audioUserId != meetingData.localUser.userId
                || mEngine!!.meetingVM.audioUser == null
            ) {
                mEngine?.onClickSpeakerBtn()
                return
            }
            if (!isAudioOn()) {
                mEngine?.onClickSpeakerBtn()
                return
            }
            // Speaker statuses 3 and 4 ignore the click entirely.
            if (mEngine!!.meetingVM.speakerStatus == 4
                || mEngine!!.meetingVM.speakerStatus == 3
            ) {
                //直接return
                return
            }

            // Routes 5, 0 and 2 toggle through the engine without a popup and notify listeners
            // with LocalSpeakerSwitchEvent.
            if (mEngine!!.meetingVM.audioRoute == 5
                || mEngine!!.meetingVM.audioRoute == 0
                || mEngine!!.meetingVM.audioRoute == 2
            ) {
                mEngine?.onClickSpeakerBtn()
                EventBus.getDefault()
                    .post(LocalSpeakerSwitchEvent())
                return
            }
            // The network check applies only to the popup path; the direct engine toggles above
            // are not blocked offline.
            if (!meetingData.mNetworkConnected) {
                showDebugToast("网络未连接")
                return
            }

            dismissRouteChangePopupWindow()
            val activity = activity
            if (activity != null) {
                speakerRouterPopupWindow = SpeakerRouterPopupWindow(activity)
                speakerRouterPopupWindow?.menuBeanList = SpeakerRouterPopupWindow.getMenuList()
                // Preselects the popup entry: speakerStatus 1 selects 303, otherwise audioRoute 1
                // selects 302, otherwise 301. For example, speakerStatus 2 with route 1 preselects
                // 302.
                val selectMenu =
                    if (mEngine!!.meetingVM.speakerStatus == 1) {
                        MenuBean(303)
                    } else if (mEngine!!.meetingVM.audioRoute == 1) {
                        MenuBean(302)
                    } else {
                        MenuBean(301)
                    }
                speakerRouterPopupWindow?.selectedMenu = selectMenu
                speakerRouterPopupWindow?.itemClick = { menuBean -> speakerRouteItemClick(menuBean) }
                speakerRouterPopupWindow?.createDevicePopMenu()
                speakerRouterPopupWindow?.showPopUpMenuDown(getMenuItemView(204))
            }
        }
    }

    /**
     * 扬声器item点击
     */
    private fun speakerRouteItemClick(menuBean: MenuBean?): Int {
        // Returns -1 when it aborts (no engine, offline, or route 5, 0 or 2) and 0 otherwise.
        if (mEngine == null) return -1
        if (!isNetConnect()) {
            showDebugToast("网络未连接")
            return -1
        }

        //直接return
        if (mEngine!!.meetingVM.audioRoute == 5
            || mEngine!!.meetingVM.audioRoute == 0
            || mEngine!!.meetingVM.audioRoute == 2
        ) return -1
        // Each branch switches only when the state differs, so choosing the current option changes
        // nothing. 301 leaves the earpiece through route 3 and turns the speaker on. 302 moves to
        // route 1 and turns the speaker on. 303 leaves the earpiece and turns the speaker off if
        // it is on.
        if (menuBean != null) {
            when (menuBean.id) {
                301 -> {
                    if (mEngine!!.meetingVM.audioRoute == 1) {
                        mEngine?.switchAudioRoute(3)
                    }
                    if (mEngine!!.meetingVM.speakerStatus == 1) {
                        mEngine?.switchSpeakerStatus(true, 0)
                    }
                }
                302 -> {
                    if (mEngine!!.meetingVM.audioRoute != 1) {
                        mEngine?.switchAudioRoute(1)
                    }
                    if (mEngine!!.meetingVM.speakerStatus == 1) {
                        mEngine?.switchSpeakerStatus(true, 0)
                    }
                }
                303 -> {
                    if (mEngine!!.meetingVM.audioRoute == 1) {
                        mEngine?.switchAudioRoute(3)
                    }
                    if (mEngine!!.meetingVM.speakerStatus == 2) {
                        mEngine?.switchSpeakerStatus(false, 0)
                    }
                }
                else -> {
                }
            }
            // Posted for any non-null menu bean, even when no switch call was made.
            EventBus.getDefault()
                .post(LocalSpeakerSwitchEvent())
        }
        return 0
    }

    /**
     * Removing pending TIME_CLOCK messages first means repeated resumes replace the scheduled tick
     * instead of adding parallel clock loops. The default delay of 0 ticks at once.
     */
    private fun sendTimeUpdateMes(delayMills: Long = 0) {
        mHandler.removeMessages(TIME_CLOCK)
        val msg = mHandler.obtainMessage()
        msg.what = TIME_CLOCK
        msg.obj = timeUpdateTask
        mHandler.sendMessageDelayed(msg, delayMills)
    }

    private fun registerBatteryReceiver() {
        unregisterBatteryReceiver()
        // The receiver is created even when no activity is attached, but it is registered only
        // when one exists.
        mBatteryReceiver = BatteryReceiver(tvBatteryNumber, vBattery)
        if (activity != null)
            mBatteryReceiver?.register(activity)
    }
    private fun unregisterBatteryReceiver() {
        // Any exception from unregistering is printed and swallowed, so onDestroy and
        // registerBatteryReceiver continue either way.
        try {
            if (activity != null && mBatteryReceiver != null) {
                mBatteryReceiver?.unregister(activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
