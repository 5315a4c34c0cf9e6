/*
 * Shows the meeting's current share, either a document or a screen, inside a pager page, and shows
 * the share-choice panel when nothing is shared. Engine callbacks such as fileShareSwitchStatus,
 * screenShareSwitchStatus and the fullscreen toggles forward their work to MeetingShareContentView
 * and then call afterUpdateShareStatus. That method waits 300 ms, reads meetingData again, and
 * resets the mask, the status bar, the tip container, the choice panel and pinch scaling.
 * meetingShareBean records the type and speaker of the share now shown, and permFileId ties the
 * cached link permission to one file id. onCreate must build the view models before initData
 * registers them, initView creates the child views that setListener then wires, and setViewFirst
 * adds the child fragments and applies the first share state.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.MeetingHandler
import cn.norvavio.yun.meetingbase.bean.IdName
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams
import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean
import cn.norvavio.yun.meetingsdk.bean.eventbus.SetCurrentPager
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MeetingConstant
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.panel.DocPermissionViewModel
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyViewCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingShareContentView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.FullScreenInterface
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.MeetingShareContentView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.ShareStatusBarView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.MeetingViewPageChildView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.childview.TopBarMultiFuncView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.popupwindow.FileShareMenuPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel.VPShareContentViewModel
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewtool.GestureTouchListener3
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionUpdateCallback
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView
import cn.norvavio.yun.meetingsdk.ui.viewmodel.PhoneShareLayoutViewModel
import cn.norvavio.yun.meetingsdk.util.DialogUtil
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil

import app.dialog.FitWidthDialog

import org.greenrobot.eventbus.EventBus
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager

/**
 * Implements the engine, status bar, permission and gesture callback interfaces, so all of those
 * sources call into this one page and change the same views.
 */
class VPShareContentFragment() :
    MeetingViewPageChildView<IMeetingBodyViewCallBack>(),
    View.OnClickListener,
    IMeetingShareContentView,
    FullScreenInterface,
    ShareStatusBarView.ClickCallback,
    DocPermissionUpdateCallback,
    View.OnLongClickListener {

    /**
     * The no-argument primary constructor stays available for fragment re-creation. This
     * constructor attaches the engine at once, so mEngine is already set when onCreate builds the
     * view models that capture it.
     */
    constructor(engine: IMeetingEngine) : this() {
        setMeetingEngine(engine)
    }

    /**
     * Created in onCreate through a factory and registered as an RTC callback in initData; null
     * until onCreate runs.
     */
    private var shareContentViewModel: VPShareContentViewModel? = null
    /**
     * Its curLinkPerm holds the link permission of the shared file, which initData checks against
     * permFileId.
     */
    private var permissionViewModel: DocPermissionViewModel? = null

    /**
     * Wraps vShareMasking and exists only if that view was found. Taps, long presses and pinch
     * scaling on the mask all arrive through it, so every use null-checks it.
     */
    private var gestureListener: GestureTouchListener3? = null

    //无共享权限提示
    private var mAlertCannotShareFileHintDialog: AlertDialog? = null
    /**
     * At most one stop-share dialog is kept: onClickStopShare dismisses the old one before making
     * another, and onDestroy dismisses it.
     */
    private var mAlertStopShareDialog: Dialog? = null

    private var flSCShareContainer: FrameLayout? = null
    private var shareContentView: MeetingShareContentView? = null
    private var shareStatusBarView: ShareStatusBarView? = null
    private var ivQuitFullScreen: ImageView? = null
    /**
     * Message id that mHandler uses to hide the speaker label once no speaker event has arrived
     * for 3 s.
     */
    private val CLEAR_SPEAKER_WHAT = 10
    private var shareChooseContainer: View? = null//选择共享文件/共享屏幕布局容器
    private var shareChoosePanelView: ShareChoosePanelView? = null  // 选择共享界面布局
    private var vSpace: View? = null//底部间隔
    private var ivRotateView: View? = null
    private var ivQuitShareLandMode: View? = null

    //会议状态栏，显示录制状态，当前发言人
    private var llTipContainer: LinearLayout? = null
    /**
     * Holds the ShareStatusBarView that initView creates; afterUpdateShareStatus and the
     * fullscreen methods set that bar's visibility.
     */
    private var shareStatusBarContaner: FrameLayout? = null
    private var tvNoiseMaker: TextView? = null
    private var tvRecordStatus: TextView? = null
    private var flMultiMenuContainer: FrameLayout? = null

    //表示当前共享的是文件 or 共享屏幕
    private var meetingShareBean: MeetingShareBean? = null
    /**
     * Runs on the main looper, so it may touch views directly. It only acts on CLEAR_SPEAKER_WHAT,
     * which empties and hides tvNoiseMaker. onDestroy removes pending messages so none fire after
     * the page is gone.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (CLEAR_SPEAKER_WHAT == msg.what && tvNoiseMaker != null){
                tvNoiseMaker?.text = ""
                tvNoiseMaker?.visibility = View.GONE
            }
        }
    }

    /**
     * Built again on each more-menu click and dismissed whenever the share state, the speaker or
     * the host changes.
     */
    private var  fileShareMenuPopupWindow : FileShareMenuPopupWindow? =null
    private var multiFuncView:TopBarMultiFuncView ?= null

    /**
     * Delay in milliseconds before afterUpdateShareStatus reads the share state and resets the
     * views.
     */
    private val viewUpdateDelay = 300L
    /**
     * File id of the last permission request, or null when no document exists. The meeting-file
     * observer compares it with the current file to decide whether the cached permission still
     * applies.
     */
    private var permFileId: Long? = null

    private var vShareMasking: View? = null

    companion object {
        const val TAG = "VPShareContentFragment"
    }


    /**
     * Also clears the share web view so no document stays loaded after the meeting ends.
     */
    override fun destroyMeeting() {
        super.destroyMeeting()
        shareContentView?.clearWebView()
    }

    /**
     * With enable true, the mask and status bar hide, the quit button shows only in portrait
     * layout, the bottom space hides and the tip container moves up to the small top margin. With
     * enable false, the mask and status bar come back, the quit button hides and the bottom space
     * is worked out again by updateBottomSpaceVisible.
     */
    override fun docFullscreen(enable: Boolean) {
        setMaskViewVisible(
            if (enable) View.GONE else View.VISIBLE
        )

        ivQuitFullScreen?.visibility =
            if (enable && isPortraitLayoutMode) View.VISIBLE else View.GONE
        shareContentView?.docFullscreen(enable)
        shareStatusBarView?.visibility = if (enable) View.GONE else View.VISIBLE

        if (enable) {
            vSpace?.visibility = View.GONE
        }else{
            updateBottomSpaceVisible()
        }
        adjustTipContainerPosition(enable)
    }

    override fun docPermissionChanged(oldPerm: IdName?, newPerm: IdName?) {
        // Both permission values are ignored; any change reloads the document web view so it uses
        // the new permission.
        refreshDocWebView()
    }


    override fun evaluateJavascript(js: String) {
        shareContentView?.evaluateJavascript(js)
    }

    /**
     * Turning on opens the file, records a type-1 share, resets the engine's fullscreen handling,
     * closes the share panel, switches the content view to documents and drops leftover
     * screen-share data. Turning off clears the type-1 record, closes the permission panel and
     * clears the web view. Both paths end with afterUpdateShareStatus.
     */
    override fun fileShareSwitchStatus(on: Boolean, meetingFile: MeetingFileBus.MeetingFile?) {
        LogUtil.i(
            TAG,
            "fileShareSwitchStatus：$on"
        )
        runOnUiThread {
            if (on) {
                openDocFile(meetingFile)
                updateMeetingShareStatus(true, 1)
                mEngine?.let {
                    it.resetFullScreenHandler()
                    it.dismissSharePanel()
                }
                shareContentView?.enterDocShareView()
                resetScreenShareData()
            } else {
                updateMeetingShareStatus(false, 1)
                // The panel is found by its fully qualified class name as a string, so this text
                // has to match that class name.
                mEngine?.dismissFragment("cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionPanel")
                shareContentView?.clearWebView()
            }
            afterUpdateShareStatus()
        }
    }

    override fun findMarginView(view: View?): View? {
        // The argument is ignored; the share-choice container is always the view that gets the
        // margin.
        return shareChooseContainer
    }

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_meeting_newframe_vp_sharecontent
    }

    override fun hideWebView() {
        shareContentView?.hideWebView()
    }

    /**
     * The observers are bound to this fragment's lifecycle, so they stop when it is destroyed. The
     * view model must already exist, which onCreate ensures.
     */
    override fun initData(lifecycleOwner: LifecycleOwner) {
        mEngine?.registerRtcCallBack(
            shareContentViewModel
        )
        shareContentViewModel?.observerFileShareData(this)

        // Each new link permission is also pushed into the more-menu popup, if one exists, so an
        // open menu shows the change.
        permissionViewModel?.curLinkPerm?.observe(this, Observer {
            Log.d(TAG, "获取权限成功，${it?.toString() ?: "null"}")
            updateMorePanelDocPerm(it)
        })

        // Speaker and host changes get the same refresh: the document-follow view shows only when
        // the local user is not the speaker, the status bar and bottom space update, and any open
        // more-menu closes because its options may no longer apply.
        DataEngine.dataHelper.apply {
            observeSpeaker(
                this@VPShareContentFragment,
                Observer {
                    setDocFollowViewVisible(!meetingData.isLocalSpeaker)
                    shareStatusBarView?.showShareStatusBar()
                    updateBottomSpaceVisible()
                    dismissFileShareMenuPopupWindow()
                }
            )
            observeHost(
                this@VPShareContentFragment,
                Observer {
                    setDocFollowViewVisible(!meetingData.isLocalSpeaker)
                    shareStatusBarView?.showShareStatusBar()
                    updateBottomSpaceVisible()
                    dismissFileShareMenuPopupWindow()
                }
            )
            observerMeetingFile(
                this@VPShareContentFragment,
                Observer {
                    // Permissions are fetched only when a doc is shared and the current link
                    // permission is missing, belongs to another file or has no PERMISSION_MAP entry.
                    if (hasMeetingDoc()) {
                        var docPul = ""
                        // takeIf drops a cached permission that belongs to another file. For
                        // example, with permFileId 5 and a newly shared file 7, docPul stays empty
                        // and a new request is made; with matching ids and a name found in
                        // PERMISSION_MAP, no request is made.
                        permissionViewModel?.curLinkPerm?.value?.takeIf { permFileId == meetingData.meetingFile?.fileId }?.let {
                            docPul = MeetingConstant.PERMISSION_MAP[it.name] ?: ""
                        }

                        if (TextUtils.isEmpty(docPul)) updateDocPermissions()
                    }
                }
            )
        }
    }

    /**
     * Runs before setListener. The content view is created even when the layout view is null, so
     * calls forwarded to shareContentView later still have a target.
     */
    override fun initView(view: View?) {
        flSCShareContainer = view?.findViewById(R.id.fl_share_content_sc_container)
        shareContentView = MeetingShareContentView(mEngine)
        shareContentView?.let {
            it.addToContainer(flSCShareContainer)
            // A single tap on the shared screen calls onClickFullScreenExit only in portrait
            // layout; in landscape it is only logged.
            it.screenShareView.setSingleClickListener(View.OnClickListener {
                if (isPortraitLayoutMode) {
                    LogUtil.d(
                        TAG,
                        "portrait mode call clickBack"
                    )
                    onClickFullScreenExit()
                } else {
                    LogUtil.d(
                        TAG,
                        "land mode no call clickBack"
                    )
                }

            })
        }

        vShareMasking = view?.findViewById(R.id.v_share_masking)
        // The gesture listener exists only if the mask view is in the layout.
        vShareMasking?.let { gestureListener = GestureTouchListener3(it) }

        ivQuitFullScreen = view?.findViewById(R.id.tv_quit_fullscreen)
        shareChooseContainer = view?.findViewById(R.id.fl_share_choose_container)

        vSpace = view?.findViewById(R.id.v_space)

        ivRotateView = view?.findViewById(R.id.tv_rotate_view)
        ivQuitShareLandMode = view?.findViewById(R.id.tv_quit_share_land_mode)

        ivQuitShareLandMode?.visibility = View.GONE

        shareStatusBarContaner = view?.findViewById(R.id.fl_share_status_bar_container)
        tvNoiseMaker = view?.findViewById(R.id.tv_speaker_name)
        tvRecordStatus = view?.findViewById(R.id.tv_record_status)
        llTipContainer = view?.findViewById(R.id.ll_tip_container)
        flMultiMenuContainer = view?.findViewById(R.id.fl_top_multi_func_container)

        // The status bar is built only while a context is attached; otherwise shareStatusBarView
        // stays null and all its uses are skipped.
        context?.let {
            shareStatusBarView = ShareStatusBarView(it)
            shareStatusBarView?.setEngine(mEngine)
            shareStatusBarView?.setClickCallback(this)
            shareStatusBarView?.addToContainer(shareStatusBarContaner)
        }
    }

    /**
     * Shows the top multi-function menu and calls onClickShareMasking with its default true, which
     * puts the current share into fullscreen. It then swaps the quit button's icon and places that
     * button again.
     */
    override fun landLayoutMode(model: PhoneShareLayoutViewModel.ViewAction) {
        flMultiMenuContainer?.visibility = View.VISIBLE
        onClickShareMasking()
        ivQuitFullScreen?.let {
            it.setImageResource(R.drawable.meetingsdk_rotate_icon)
        }
        resetFullScreenViewPosition()
    }

    override fun leaveMeeting() {
        super.leaveMeeting()
        shareContentView?.resetScreenShareData()
    }

    override fun mustUpdateScreenShareView(width: Int, height: Int): Boolean {
        // Returns false when there is no content view; otherwise it returns that view's answer.
        return if (shareContentView != null) {
            shareContentView?.mustUpdateScreenShareView(width, height)!!
        } else false
    }

    /**
     * Every event goes to the content view first and is then checked here by type. Any exception
     * from either step is caught and printed, so it never reaches the caller.
     */
    override fun notifyEvent(type: Int, data: Any?) {
        try {
            shareContentView?.notifyEvent(type, data)
            when (type) {
                18 -> {
                    if (data is Int) {
                        // 当前正在发言的人
                        updateMicroPhoneSpeaker(data)
                    }
                }

                MeetingMainViewBase.NOTIFY_VIEW_RECORDING_STATUS_CHANGED -> {
                    if (data is Boolean) {
                        updateRecordStatus(data)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun notifyFileChanged() {
        shareContentView?.notifyFileChanged()
    }

    override fun notifyFileDisplaySync(isSync: Boolean) {
        shareContentView?.notifyFileDisplaySync(isSync)
    }

    override fun notifyFileLoaded() {
        shareContentView?.notifyFileLoaded()
    }

    override fun notifyLocalAudioVolumeChanged(volume: Int) {
        super.notifyLocalAudioVolumeChanged(volume)
        multiFuncView?.notifyLocalAudioVolumeChanged(volume)
    }

    /**
     * Mask taps arrive here through gestureListener. The mask itself is not given this listener
     * directly.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_share_masking -> onClickShareMasking()
            R.id.tv_quit_fullscreen -> onClickFullScreenExit()
            R.id.tv_rotate_view -> postShareLayoutMode(PhoneShareLayoutViewModel.LAND_MODE)
            R.id.tv_quit_share_land_mode -> postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
        }
    }

    /**
     * Any earlier popup is closed first. A new one is made only when the engine has an activity;
     * otherwise fileShareMenuPopupWindow stays null and nothing is shown. The current permission
     * is pushed right after creation, because the observer only updates a popup that already
     * exists.
     */
    override fun onClickMoreMenu(targetView: View) {
        dismissFileShareMenuPopupWindow()
        this.fileShareMenuPopupWindow = mEngine?.activity?.let {
            FileShareMenuPopupWindow(
                it,
                mEngine
            )
        }
        fileShareMenuPopupWindow?.let {
            it.createDevicePopMenu()?.showPopUpMenu(targetView)
        }
        updateMorePanelDocPerm(permissionViewModel?.curLinkPerm?.value)

    }

    override fun onClickStopShare() {
        // A null meetingData counts as disconnected, so the dialog is not shown.
        if (meetingData?.mNetworkConnected != true){
            return
        }
        mAlertStopShareDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        val activity = activity?: return
        mAlertStopShareDialog = DialogUtil.showDialog(
            activity,
            activity.getString(R.string.meetingsdk_dialog_hint_tobe_stop_share),   //提示文本显示
            null,
            "确定",
            "取消",
            object : ClickCallback<Boolean?> {
                // A confirmed document share sends a stop-file-share request. For a screen share,
                // the local sharer leaves the screen channel while any other user sends a
                // switch-off request, and then the meeting view is shown. A share of neither kind
                // does nothing.
                override fun result(`object`: Boolean?, view: View?) {
                    if (`object` == true) {
                        if (hasMeetingDoc()) {
                            // 文件共享
                            mMeetingWSSCtrl?.sendRequestStopFileShare()
                        } else if (hasScreenShare()) {
                            // 屏幕共享
                            if (meetingData.isLocalSharingScreen) mMeetingWSSCtrl?.sendRequestRtcScreenLeave()
                            else mMeetingWSSCtrl?.sendRequestRtcScreenSwitch(false)
                            mEngine?.showMeetingView()
                        }
                    }
                }
            }
        )
    }

    /**
     * Builds the view models here, before initData registers shareContentViewModel and observes
     * permissionViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initShareContentViewModel()
    }

    /**
     * Clears pending speaker-label messages and closes dialogs and the popup, so no callback
     * touches this page's views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        mAlertCannotShareFileHintDialog?.dismiss()
        dismissFileShareMenuPopupWindow()
        shareContentView?.destroyMeeting()
        mAlertStopShareDialog?.dismiss()
    }

    /**
     * The first check is the multi-function view, but only while its container is visible. Next,
     * landscape layout returns to portrait. Last, fullscreen is left for a document or a screen
     * share. If none of these applies, false lets the back press go on.
     */
    override fun onFragmentBackPressed(): Boolean {
        var isHandleBackKey = false
        flMultiMenuContainer?.let {
            if(it.visibility == View.VISIBLE){
                multiFuncView?.let {

                    val handle = it.onFragmentBackPressed()
                    if (handle){
                        return true
                    }
                }
            }
        }
        if (isLandShareLayoutMode){
            postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
            return true
        }else {
            if (mEngine?.isFullScreen == true) {
                when {
                    hasMeetingDoc() -> {
                        mEngine?.docFullscreen(false)
                        isHandleBackKey = true
                    }
                    hasScreenShare() -> {
                        mEngine?.screenShareFullscreen(false)
                        isHandleBackKey = true
                    }
                }
            }
        }
        return isHandleBackKey
    }

    /**
     * A long press on the mask opens the share content view, with type 1 for a document and type 2
     * for a screen. The press counts as handled even when no share exists.
     */
    override fun onLongClick(v: View?): Boolean {
        var longClickHandled = false
        when (v?.id) {
            R.id.v_share_masking -> {
                mEngine?.let {
                    if (hasMeetingDoc()) {
                        it.showContentForScreen(MeetingShareBean(1), context)
                    } else if (hasScreenShare()) {
                        it.showContentForScreen(MeetingShareBean(2), context)
                    }
                }
                longClickHandled = true
            }

            else -> {

            }
        }
        return longClickHandled
    }

    /**
     * In landscape share layout, system-UI fullscreen is set again on each resume, since it can be
     * lost while the page is paused.
     */
    override fun onResume() {
        super.onResume()
        if (isLandShareLayoutMode) {
            mEngine?.setSystemUILandFullScreen()
        }
        postUnreadNum(
            TAG,
            1004,
            0
        )
    }

    override fun onclickChooseShare() {
        handleClickChooseShareButton()
    }

    override fun onclickRotate() {
        // The rotate button in the status bar always returns to portrait layout.
        postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
    }

    override fun openDocFile(meetingFile: MeetingFileBus.MeetingFile?) {
        shareContentView?.openDocFile(meetingFile)
    }

    /**
     * The reverse of landLayoutMode: it hides the multi-function menu, leaves fullscreen by
     * calling onClickShareMasking(false) and puts back the portrait quit icon.
     */
    override fun portraitViewLayout(model: PhoneShareLayoutViewModel.ViewAction) {
        flMultiMenuContainer?.visibility = View.GONE
        onClickShareMasking(false)
        ivQuitFullScreen?.let {
            it.setImageResource(R.drawable.meetingsdk_phone_quit_fullscreen_icon)
        }
        resetFullScreenViewPosition()
    }


    override fun refreshDocWebView() {
        shareContentView?.refreshDocWebView()
    }

    override fun resetScreenShareData() {
        shareContentView?.resetScreenShareData()
    }

    /**
     * Unlike docFullscreen, the quit button is hidden in portrait for both enable values. The
     * status bar stays hidden whenever the local user is the one sharing the screen.
     */
    override fun screenShareFullscreen(enable: Boolean) {
        setMaskViewVisible(if (enable) View.GONE else View.VISIBLE)
        if (isPortraitLayoutMode) {
            ivQuitFullScreen?.visibility = View.GONE
        }
        shareContentView?.screenShareFullscreen(enable)
        if (meetingData.isLocalSharingScreen) {
            shareStatusBarView?.visibility = View.GONE
        } else {
            shareStatusBarView?.visibility = if (enable) View.GONE else View.VISIBLE
        }

        if (enable) {
            vSpace?.visibility = View.GONE
        }else{
            updateBottomSpaceVisible()
        }
        adjustTipContainerPosition(enable)
    }

    /**
     * Turning on resets the engine's fullscreen handling and closes the share panel before
     * recording a type-2 share. Turning off clears the screen data before the type-2 record is
     * dropped. Both paths end with afterUpdateShareStatus.
     */
    override fun screenShareSwitchStatus(on: Boolean) {
        Log.d(
            TAG,
            "screenShareSwitchStatus on：$on"
        )
        runOnUiThread {
            if (on) {
                showDebugToast("进入共享屏幕")
                LogUtil.i(TAG, "进入共享屏幕")
                mEngine?.let {
                    it.resetFullScreenHandler()
                    it.dismissSharePanel()
                }
                updateMeetingShareStatus(true, 2)
                shareContentView?.let {
                    it.enterScreenShareView()
                }


            } else {
                showDebugToast("退出共享屏幕")
                LogUtil.i(TAG, "退出共享屏幕")
                resetScreenShareData()
                updateMeetingShareStatus(false, 2)
            }
            afterUpdateShareStatus()
        }
    }


    override fun setDocFollowViewVisible(isVisible: Boolean) {
        shareContentView?.setDocFollowViewVisible(isVisible)
    }

    override fun setListener() {
        // Only the gesture wrapper receives the mask's click and long-click listeners;
        // setMaskViewVisible later removes or restores the click listener.
        gestureListener?.setOnClickListener(this)
        gestureListener?.setLongClickListener(this)
        ivQuitFullScreen?.setOnClickListener(this)
        ivRotateView?.setOnClickListener(this)
    }

    /**
     * The choice panel is added first so it exists before any branch shows or hides its container.
     * Once meetingInfoSimp has an access code, an existing document or screen share is replayed
     * through its switch-status method. The elvis branch runs only when the call gives null, such
     * as when shareContentView is null.
     */
    override fun setViewFirst() {
        addShareChooseView()
        if (meetingData?.meetingInfoSimp?.accessCode != null) {
            if (hasMeetingDoc()) {
                fileShareSwitchStatus(true, meetingData?.meetingFile)
            } else if (hasScreenShare()) {
                screenShareSwitchStatus(true)
            } else {
                setShareChooseViewVisible()
                updateBottomSpaceVisible()
                shareContentView?.checkNoneShareContentAndUpdate() ?: setShareChooseViewVisible()
            }
        } else {
            setShareChooseViewVisible()
        }
        adjustTipContainerPosition(false)

        // The multi-function view is added after the share state is set up.
        addMultiFuncView()
    }

    override fun triggerDocFollow() {
        shareContentView?.updateSyncState()
    }

    override fun updateDocPermissions() {
        // Does nothing until initShareContentViewModel has set the view model.
        if (permissionViewModel == null) return
        // link 参数
        var fileUrl: String?
        var fileId: Long
        var fileType: Int

        // meetingFile can be null here; the null check inside let sends that case to the clear
        // branch. A file counts as present only with a positive id and a non-null URL.
        meetingData.meetingFile.let { meetingFile ->
            if (meetingFile != null && meetingFile.fileId > 0 && meetingFile.fileUrl != null) { // 文档存在
                Log.d(TAG, "文档存在，正在获取权限")
                fileUrl = meetingFile.fileUrl
                fileId = meetingFile.fileId
                fileType = meetingFile.fileType
                val fileLinkId = CommonUtil.getUrlLinkId(fileUrl)
                // permFileId is set before the request, so the meeting-file observer can match the
                // permission that comes back to this file.
                permFileId = fileId

                permissionViewModel?.apply {
                    setFileType(fileType).setFileId(fileId).setFileLinkId(fileLinkId).getLinkInfo()
                }

            } else { // 文档不存在
                Log.d(TAG, "文档不存在，清空")
                permFileId = null
                permissionViewModel?.clearData()
            }
        }
    }

    override fun updateLocalShareScreenView() {
        LogUtil.i(TAG, "updateLocalShareScreenView()")
        try {
            // The panel is looked up two ways: through getFragment, and by tag in this fragment's
            // childFragmentManager, where addShareChooseView added it with its class name as the
            // tag.
            getFragment("cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView")?.let {
                if (it is ShareChoosePanelView) {
                    it.updateShareScreenView()
                }
            }
            // Returns when no activity is attached, before childFragmentManager is used.
            if (activity == null) return
            val sharePanel =
                childFragmentManager?.findFragmentByTag("cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView")

            if (sharePanel != null && sharePanel is ShareChoosePanelView) {
                sharePanel.updateShareScreenView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(
                TAG,
                e.message
            )
        }
    }

    override fun updateScreenShareView() {
        // Updates only while a screen share exists and a share record has been saved.
        if (hasScreenShare() && meetingShareBean != null) {
            shareContentView?.updateScreenShareView()
        }
    }

    override fun videoFullscreen(enable: Boolean) {
        // A document share is checked first, so it wins if both kinds are reported.
        if (hasMeetingDoc()) {
            docFullscreen(enable)
        } else if (hasScreenShare()) {
            screenShareFullscreen(enable)
        }
    }

    override fun handleOnclickPermission(permissionName: String?) {
        //不处理该时间
    }

    override fun handleEvent(
        event: String,
        params: Map<String, Any>
    ) {

    }

    private fun afterUpdateShareStatus() {
        // Runs on MeetingHandler after viewUpdateDelay, so it reads meetingData when it runs, not
        // when it was called. With no share, it returns to portrait, shows the choice panel and
        // shows the meeting view; with a share, it hides the panel.
        MeetingHandler.postDelayed({
            val hasFile = hasMeetingDoc()
            val hasScreen = hasScreenShare()
            val hasShare = hasFile || hasScreen
            LogUtil.i(
                TAG,
                "afterUpdateShareStatus hasShare = $hasShare"
            )
            if (!hasShare) {//结束分享
                postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
                if (!hasFile && !hasScreen) {
                    setShareChooseViewVisible()
                }
                mEngine?.showMeetingView()
            } else {
                setShareChooseViewGone()
            }
            updateLocalShareScreenView()
            shareContentView?.checkNoneShareContentAndUpdate()

            val fullScreen = mEngine?.isFullScreen
            // Examples: a remote screen share that is not fullscreen gives VISIBLE; a local screen
            // share gives GONE; a null fullScreen, when there is no engine, gives GONE because the
            // comparison with false fails.
            val maskViewVisibleInt =
                if (!(hasScreen && meetingData?.isLocalSharingScreen == true) && hasShare && fullScreen == false) View.VISIBLE else View.GONE
            updateBottomSpaceVisible()
            shareStatusBarView?.showShareStatusBar()
            shareStatusBarView?.visibility = maskViewVisibleInt
            setMaskViewVisible(maskViewVisibleInt)
            // The quit button needs all three: a share, fullscreen equal to true, and portrait
            // layout.
            ivQuitFullScreen?.visibility =
                if (hasShare && fullScreen == true && isPortraitLayoutMode) View.VISIBLE else View.GONE
            dismissFileShareMenuPopupWindow()
            if (isResumed) {
                postUnreadNum(
                    TAG,
                    1004,
                    0
                )
            }
            // When this page is not resumed and a share exists, SetCurrentPager(PageManager.SHARE_CONTENT_FRAGMENT) is posted on
            // the default EventBus. When it is resumed, the unread count for 1004 is reset to 0
            // instead.
            if (!isResumed && hasShare) EventBus.getDefault().post(SetCurrentPager(PageManager.SHARE_CONTENT_FRAGMENT))

            // The tip container with the speaker and record labels shows only while something is
            // shared.
            llTipContainer?.visibility = if (hasShare) View.VISIBLE else View.GONE
            // Pinch scaling is turned on only for a screen shared by another user, using the
            // screen view's own gesture listener. When a pinch ends, the share goes fullscreen.
            // Every other case removes both the listener and the callback.
            if (hasScreen && meetingData?.isLocalSharingScreen == false) {
                gestureListener?.setScaleGestureListener(shareContentView?.screenShareView?.gestureTouchListener2)
                gestureListener?.setScaleEndCallback {
                    onClickShareMasking(true)
                }
                gestureListener?.setScaleEnable(true)
            } else {
                gestureListener?.setScaleGestureListener(null)
                gestureListener?.setScaleEndCallback(null)
                gestureListener?.setScaleEnable(false)
            }

        }, viewUpdateDelay)
    }

    /**
     * Does nothing when no activity is attached. commitAllowingStateLoss lets the add happen even
     * after state is saved, without throwing. Any exception is logged and the page goes on without
     * the menu.
     */
    private fun addMultiFuncView() {
        try {

            if(activity==null) return
            multiFuncView = TopBarMultiFuncView(mEngine)
            multiFuncView?.setClickCallback(this)

            childFragmentManager?.beginTransaction()
                ?.add(
                    R.id.fl_top_multi_func_container,
                    multiFuncView!!,
                    "TopBarMultiFuncView"
                )
                ?.commitAllowingStateLoss()

        }catch (e:Exception){
            e.printStackTrace()
            LogUtil.e(
                TAG,
                e.message
            )
        }
    }
    private fun addShareChooseView() {
        // Skipped once the fragment is detached or its activity is destroyed.
        if(isDetached ||  AppUtil.isDestroy(activity)){
            return
        }
        try {
            val shareChooseView = ShareChoosePanelView(
                mEngine,
                false,
                false
            )
            activity?.let {
                childFragmentManager?.beginTransaction()
                    ?.add(
                        R.id.fl_share_choose_container,
                        shareChooseView,
                        ShareChoosePanelView::class.java.name
                    )
                    ?.commitAllowingStateLoss()
            }
            // The reference is stored even if activity was null and the panel was never added.
            shareChoosePanelView = shareChooseView
        } catch (e: java.lang.Exception) {
            LogUtil.e(
                TAG,
                "add ShareChooseView error: " + e.message
            )
            e.printStackTrace()
        }
    }

    /**
     * 提示栏位置：全屏时贴近顶部，否则让出顶部栏的高度
     */
    private fun adjustTipContainerPosition(isFullScreen: Boolean) {
        // Example: with a 36 px margin and a 150 px top bar, topMargin is 36 in fullscreen and 186
        // otherwise. The orientation is set to horizontal each time as well.
        llTipContainer?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            val margin = it.context.resources.getDimensionPixelSize(R.dimen.meetingbase_margin_12dp)
            val topBarHeight = it.context.resources.getDimensionPixelSize(R.dimen.meetingsdk_top_bar_height)
            params.topMargin = if (isFullScreen) margin else margin + topBarHeight
            it.orientation = LinearLayout.HORIZONTAL
            it.layoutParams = params
        }
    }

    /**
     * 当进入共享模式，点击共享按钮，判断当前会议是否允许普通用户共享，不允许的话会弹出提示框提示，否则就进入共享操作
     */
    private fun handleClickChooseShareButton() {
        // allowShare stays false when meetingControl is null, so the dialog then depends only on
        // the speaker and host checks.
        var allowShare = false
        val meetingData = meetingData
        if (meetingData == null) {
            LogUtil.e(
                TAG,
                "会议信息为null"
            )
            return
        } else if (!meetingData.mNetworkConnected) {
            return
        }
        if (meetingData.meetingControl != null) {
            val control = meetingData.meetingControl
            allowShare = control.allowShare
        }
        // The hint dialog appears only when sharing is not allowed and the local user is neither
        // the speaker nor the host; each case that passes opens the share chooser.
        if (!allowShare && !meetingData.isLocalSpeaker && !meetingData.isLocalUserHoster) {
            mAlertCannotShareFileHintDialog =
                AlertDialog.Builder(activity).setMessage(R.string.meetingsdk_dialog_hint_only_host_can_share_file)
                    .setPositiveButton(
                        R.string.meetingsdk_dialog_btn_isee,
                        object:DialogInterface.OnClickListener{
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                if (mAlertCannotShareFileHintDialog != null) {
                                    mAlertCannotShareFileHintDialog?.dismiss()
                                }
                            }
                        }
                    ).setCancelable(false).create()
            if (mAlertCannotShareFileHintDialog != null) {
                mAlertCannotShareFileHintDialog?.setOnDismissListener { }
                mAlertCannotShareFileHintDialog?.setOnShowListener { }
                mAlertCannotShareFileHintDialog?.show()
                // Called after show(), because an AlertDialog's buttons are only available once it
                // is shown.
                MeetingBusinessUtil.setMeetingDialogButtonColor(mAlertCannotShareFileHintDialog)
            }
        } else {
            handleClickShareButton()
        }
    }

    /**
     * 点击共享按钮，如果当前有他人的共享，则弹窗确认后进入共享选择界面，否则直接进入共享选择界面
     */
    private fun handleClickShareButton() {
        // Quick repeat taps are ignored.
        if (isFastClick) return
        if (AppUtil.isDestroy(activity)) {
            return
        }
        if (hasMeetingDoc() || hasScreenShare()) {
            // The local speaker goes straight to the chooser. Anyone else first confirms that the
            // current share will stop.
            if (meetingData?.meetingSpeaker != null
                && meetingData?.isLocalSpeaker == true
            ) {
                showShareChooseFragment()
            } else {
                val dialogParams = DialogParams<Any>()
                    .setTitle("共享")
                    .setMessage("共享后，将停止当前共享，是否继续共享？")
                    .setNegativeTxt("继续共享").setNegativeColor(R.color.meetingbase_blue)
                    .setPositiveTxt("取消").setPositiveColor(android.R.color.black)
                activity?.let {
                    FitWidthDialog(it, dialogParams)
                        .setYesOnclickListener { }
                        .setNoOnclickListener(object : CommonBaseDialog.onNoOnclickListener {
                            // The no-button listener carries the continue action, since the
                            // dialog's negative text reads as continue. The positive cancel button
                            // does nothing.
                            override fun onNoClick() {
                                showShareChooseFragment()
                            }
                        }).show()
                }

            }
        } else {
            showShareChooseFragment()
        }
    }

    /**
     * 是否存在文件共享
     */
    private fun hasMeetingDoc(): Boolean {
        // Returns false when meetingData is null.
        var hasDoc = false
        meetingData?.let {
            hasDoc = it.hasMeetingShareFile()
        }
        return hasDoc
    }

    /**
     * 是否存在屏幕共享
     */
    private fun hasScreenShare(): Boolean {
        // Returns false when meetingData is null.
        var hasScreen = false
        meetingData?.let {
            hasScreen = it.hasMeetingShareScreen()
        }
        return hasScreen
    }

    private fun initShareContentViewModel() {
        // The factory captures this fragment and the engine. ViewModelProvider gives back the
        // instance already in the store, so a later call keeps the engine from the first creation.
        shareContentViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return VPShareContentViewModel(this@VPShareContentFragment,mEngine) as T
            }
        })[VPShareContentViewModel::class.java]

        // 观察权限信息 (the meeting screen's, which the permission panel picks through)
        permissionViewModel = ViewModelProvider(mEngine?.mainView as? Fragment ?: this).get(DocPermissionViewModel::class.java)
        // Gives the permission view model the same connection and callback this page uses, then
        // starts its file-permission observation on this lifecycle.
        permissionViewModel?.setMeetingWSSCtrl(mMeetingWSSCtrl)
        permissionViewModel?.setPermissionUpdateCallback(this)
        permissionViewModel?.observerFilePermission(this)
    }


    private fun onClickFullScreenExit() {
        // Does nothing without an engine. In landscape it returns to portrait; otherwise it leaves
        // fullscreen.
        mEngine?.let {
            if (isLandShareLayoutMode) {
                postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
            } else {
                onClickShareMasking(false)
            }

        }
    }


    /**
     * The flag goes straight to the engine as the fullscreen state: true enters and false leaves.
     * A document share is checked before a screen share, and with no share nothing happens.
     */
    private fun onClickShareMasking(hasDragged: Boolean = true) {
        if (hasMeetingDoc()) {
            mEngine?.docFullscreen(hasDragged)
        } else if (hasScreenShare()) {
            mEngine?.screenShareFullscreen(hasDragged)
        }
    }


    private fun resetFullScreenViewPosition() {
        // Returns early when detached, since resources needs an attached context.
        if (isDetached) return
        val floatWidth = resources.getDimensionPixelSize(R.dimen.meetingsdk_meeting_float_view_width)
        // The button becomes a square of the float-view width, pinned to the end and centred
        // vertically. These are RelativeLayout params, so they work as intended only inside a
        // RelativeLayout.
        val param = RelativeLayout.LayoutParams(floatWidth, floatWidth)
        param.addRule(RelativeLayout.ALIGN_PARENT_END)
        param.addRule(RelativeLayout.CENTER_VERTICAL)
        param.marginEnd = resources.getDimensionPixelSize(R.dimen.meetingsdk_margin_8dp)
        val padding = resources.getDimensionPixelSize(R.dimen.meetingsdk_padding_10dp)
        ivQuitFullScreen?.let {
            it.setPadding(padding,padding,padding,padding)
            it.layoutParams = param
        }
    }


    /**
     * When hidden, the mask stops taking taps through the gesture wrapper; when shown, the tap
     * listener is set again. The rotate button always follows the mask's visibility.
     */
    private fun setMaskViewVisible(visibleInt: Int) {
        if (visibleInt == View.GONE) {
            if (gestureListener != null) gestureListener?.setOnClickListener(null)
        } else {
            if (gestureListener != null) gestureListener?.setOnClickListener(this)
        }
        vShareMasking?.visibility = visibleInt
        ivRotateView?.visibility = visibleInt
    }

    private fun dismissFileShareMenuPopupWindow() {
        // Dismisses only a popup that is showing; the reference is kept for later calls.
        if (fileShareMenuPopupWindow != null && fileShareMenuPopupWindow?.isShowing == true) {
            fileShareMenuPopupWindow?.let {
                it.dismiss()
            }
        }
    }

    private fun setShareChooseViewGone() {
        if (shareChooseContainer != null) {
            // The change is posted to the container's queue, so when a gone and a visible call
            // come close together, the one posted last wins.
            shareChooseContainer?.post { shareChooseContainer?.visibility = View.GONE }
        }
    }

    /**
     * Posted like setShareChooseViewGone, so both follow the same order rule.
     */
    private fun setShareChooseViewVisible() {
        if (shareChooseContainer != null) {
            shareChooseContainer?.post { shareChooseContainer?.visibility = View.VISIBLE }
        }
    }

    private fun showShareChooseFragment() {
        // Opening the chooser is left to the engine; this page only asks for it.
        mEngine?.showShareChooseFragment()
    }

    private fun updateBottomSpaceVisible() {
        // Examples: in fullscreen the space always hides. When not fullscreen, a document share or
        // a screen shared by someone else shows it, while a local screen share or no share hides
        // it.
        if (mEngine != null && mEngine!!.isFullScreen) {
            vSpace?.visibility = View.GONE
        }else if (hasMeetingDoc() || (hasScreenShare() && meetingData != null && !meetingData!!.isLocalSharingScreen)){
            vSpace?.visibility = View.VISIBLE
        }
        else {
            vSpace?.visibility = View.GONE
        }
    }

    /**
     * 用于判断当前的分享状态是什么
     * @param needSave 是否需要更新分享状态
     * @param type     分享类型：1 文件共享，2 屏幕共享
     */
    private fun updateMeetingShareStatus(needSave: Boolean, type: Int) {
        // With needSave true, the record is created or updated to the given type and current
        // speaker. With false, it is cleared only if both type and speaker still match. For
        // example, a type-2 record survives fileShareSwitchStatus(false), which passes type 1.
        if (meetingData == null) return
        var oldSpeaker: MeetingUserBean? = null
        if (meetingData?.meetingSpeaker != null) {
            oldSpeaker = meetingData?.meetingSpeaker
        }
        // The lock is the class object, so every instance of this page uses the same lock.
        synchronized(MeetingShareBean::class.java) {
            if (needSave) {
                if (meetingShareBean == null) {
                    meetingShareBean = MeetingShareBean(oldSpeaker, type)
                } else {
                    if (meetingShareBean?.meetingShareType != type) {
                        meetingShareBean?.meetingShareType = type
                    }
                    // Speakers are compared by reference (!==), so an equal but separate user
                    // object counts as a different speaker.
                    if (meetingShareBean?.meetingUser !== oldSpeaker) {
                        meetingShareBean?.meetingUser = oldSpeaker
                    }
                }
            } else {
                if (meetingShareBean != null) {
                    if (meetingShareBean?.meetingShareType != type) return
                    if (meetingShareBean?.meetingUser !== oldSpeaker) return
                    meetingShareBean = null
                }
            }
        }
    }

    private fun updateMicroPhoneSpeaker(agoraUserID: Int) {
        // Stops silently when the label is missing, the id is negative, no meeting data exists or
        // no user matches the id.
        if (tvNoiseMaker == null) return
        if (agoraUserID < 0) return
        if (meetingData == null) return
        val currUser =
            meetingData!!.getSourceUserWithAgoraUserID(agoraUserID) ?: return
        val text = "正在发言：" + currUser.name
        // Each event cancels the pending clear message and schedules a new one, so the label stays
        // until 3000 ms after the last speaker event.
        tvNoiseMaker?.post(object : Runnable {
            override fun run() {
                tvNoiseMaker?.text = text
                tvNoiseMaker?.visibility = View.VISIBLE
                mHandler.removeMessages(CLEAR_SPEAKER_WHAT)
                val msg: Message = mHandler.obtainMessage(CLEAR_SPEAKER_WHAT)
                mHandler.sendMessageDelayed(msg, 3000)
            }
        })
    }

    /**
     * 更新权限点击菜单中的权限信息
     */
    private fun updateMorePanelDocPerm(current : IdName?) {
        // Only permission names found in PERMISSION_MAP reach the popup. With no popup the value
        // is dropped, which is why onClickMoreMenu pushes it again after building one.
        current?.let {
            MeetingConstant.PERMISSION_MAP[it.name]?.let {docPerm ->
                fileShareMenuPopupWindow?.let {
                    it.setDocPermission(docPerm)
                }
            }
        }
    }

    private fun updateRecordStatus(on: Boolean) {
        tvRecordStatus?.let {
            // The text is set every time, and only the visibility follows the flag; the update is
            // posted to the view's queue, not run at once.
            it.post {
                it.text = "录制中"
                it.visibility = if (on) View.VISIBLE else View.GONE
            }
        }
    }

}
