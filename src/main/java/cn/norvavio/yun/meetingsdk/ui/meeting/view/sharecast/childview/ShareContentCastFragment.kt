/*
 * Hosts the meeting's shared-content area, showing a shared document, a screen share or a "nothing
 * shared" tip, and switches its layout between portrait and landscape. The engine drives it
 * through fileShareSwitchStatus and screenShareSwitchStatus, which run on the UI thread. Each
 * records the share in meetingShareBean, adjusts engine panels and switches the
 * MeetingShareContentView. Both then call afterUpdateShareStatus, which re-reads the real share
 * state after a short delay and updates the tip, layout mode and full-screen icon. Document link
 * permissions come from DocPermissionViewModel, and permFileId ties a cached permission to the
 * file it was fetched for. onCreate must build both view-models before initData registers them and
 * starts observing.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.childview

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.MeetingHandler
import cn.norvavio.yun.meetingbase.bean.IdName
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MeetingConstant
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.panel.DocPermissionViewModel
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.MeetingShareContentView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.popupwindow.FileShareMenuPopupWindow
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel.VPShareContentViewModel
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionUpdateCallback
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView
import cn.norvavio.yun.meetingsdk.ui.viewmodel.PhoneShareLayoutViewModel

/**
 * Implements DocPermissionUpdateCallback so that permissionViewModel, which receives this fragment
 * as its callback, can report permission changes through docPermissionChanged.
 */
class ShareContentCastFragment : ShareCastChildBaseView(), View.OnClickListener, DocPermissionUpdateCallback {
    private var ivQuitFullScreen: ImageView? = null//退出全屏view
    private var shareStatusBarContaner: FrameLayout? = null
    private var flSCShareContainer: FrameLayout? = null
    private var shareContentView: MeetingShareContentView? = null//分享内容
    /**
     * Written only by updateMeetingShareStatus; while it is null, updateScreenShareView skips
     * redrawing.
     */
    private var meetingShareBean: MeetingShareBean? =
        null //如果是要自己打开文档或者是屏幕共享，这个就是你自己，否则就是别人在演示
    private var shareChoosePanelView: ShareChoosePanelView? = null
    private var llNonBg: View? = null
    private var mAlertCannotShareFileHintDialog: AlertDialog? = null
    private var mAlertStopShareDialog: Dialog? = null
    private var shareContentViewModel: VPShareContentViewModel? = null
    private var permissionViewModel: DocPermissionViewModel? = null
    private var fileShareMenuPopupWindow: FileShareMenuPopupWindow? = null
    /**
     * Milliseconds afterUpdateShareStatus waits before it reads the share state again.
     */
    private val viewUpdateDelay = 300L
    /**
     * File id of the last permission request, or null after the data is cleared; the meeting-file
     * observer compares it with the current file to decide whether curLinkPerm is still valid.
     */
    private var permFileId: Long? = null

    companion object {
        const val TAG = "ShareCastFragment"
    }


    override fun setListener() {
        ivQuitFullScreen?.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_meeting_share_cast_sharecontent
    }

    override fun initView(rootView: View?) {
        flSCShareContainer = rootView?.findViewById(R.id.fl_share_content_sc_container)

        // Built from mEngine here, so every method that forwards to shareContentView does nothing
        // until initView has run.
        shareContentView = MeetingShareContentView(mEngine)
        shareContentView?.run {
            addToContainer(flSCShareContainer)
            getScreenShareView().setSingleClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // A single tap on the screen-share view is passed on only in portrait layout
                    // mode, and onClickFullScreenExit itself acts only when the land share layout
                    // mode is set.
                    if (isPortraitLayoutMode) {
                        LogUtil.d(TAG, "portrait mode call clickBack")
                        onClickFullScreenExit()//退出屏幕共享全屏
                    } else {
                        LogUtil.d(TAG, "land mode no call clickBack")
                    }
                }

            })
        }

        ivQuitFullScreen = rootView?.findViewById(R.id.tv_quit_fullscreen)

        shareStatusBarContaner = rootView?.findViewById(R.id.fl_share_status_bar_container)
        llNonBg = rootView?.findViewById(R.id.ll_tip_container)


    }


     override fun initData(lifecycleOwner: LifecycleOwner) {
        // shareContentViewModel is created in onCreate; if that has not run, both safe calls do
        // nothing and no RTC callback is registered.
        mEngine?.registerRtcCallBack(shareContentViewModel)
        shareContentViewModel?.observerFileShareData(this)
        
        // 观察权限变更
        permissionViewModel?.curLinkPerm?.observe(this, Observer { docPermission ->
            Log.d(TAG, "获取权限成功，${docPermission?.toString() ?: "null"}")
            // Every new permission value is pushed to the file-share menu, which only accepts
            // values that have an entry in PERMISSION_MAP.
            updateMorePanelDocPerm(docPermission)
        })
        // A change of speaker or host re-evaluates the role: the doc-follow view is shown only
        // when the local user is not the speaker, and any open file-share menu is closed.
        DataEngine.dataHelper.observeSpeaker(this, Observer {
            setDocFollowViewVisible(!meetingData.isLocalSpeaker)
            dismissFileShareMenuPopupWindow()
        })
        DataEngine.dataHelper.observeHost(this, Observer {
            setDocFollowViewVisible(!meetingData.isLocalSpeaker)
            dismissFileShareMenuPopupWindow()
        })

        //只有在开启了文档的情况下，才需要去获取权限
        DataEngine.dataHelper.observerMeetingFile(this, Observer {
            // Permissions are fetched only while a document is open. If the cached permission is
            // missing, belongs to another file, or its name has no entry in PERMISSION_MAP, the
            // result is empty and a fetch is started. A mapped cached value skips the request.
            if (hasMeetingDoc()) {
                //如果此时在文档模式下，获取权限
                val cacheDocPermission =
                    if (permFileId == meetingData?.meetingFile?.fileId) permissionViewModel?.curLinkPerm?.value else null
                // Example: a cached IdName whose name has no PERMISSION_MAP entry gives null,
                // TextUtils.isEmpty(null) is true, and updateDocPermissions runs again.
                val docPermission = if (cacheDocPermission != null) {
                    MeetingConstant.PERMISSION_MAP[cacheDocPermission.name]
                } else null
                if (TextUtils.isEmpty(docPermission)) {
                    updateDocPermissions()
                }
            }
        })
    }

    override fun joinMeeting(meetingInfo: CreateMeetingInfo?) {
        super.joinMeeting(meetingInfo)
        shareChoosePanelView?.setScreenShareViewVisible()
    }

    /**
     * Chooses the first view to show. Without an access code only the tip is shown; otherwise a
     * document takes priority over a screen share.
     */
    override fun setViewFirst() {
        if (meetingData?.meetingInfoSimp?.accessCode != null) {
            //判断房间里是不是有分享的内容
            if (hasMeetingDoc()) {//拦截文档 就开始打开文档
                fileShareSwitchStatus(true, meetingData?.meetingFile)
            } else if (hasScreenShare()) { //屏幕共享内容的
                screenShareSwitchStatus(true)
            } else {
                addNonShareTipView()
                // If shareContentView is null, the Elvis branch calls addNonShareTipView a second
                // time, which only posts the same visibility again.
                shareContentView?.checkNoneShareContentAndUpdate() ?: addNonShareTipView()
            }
        } else {
            addNonShareTipView()
        }

        // A pad follows its current orientation; a phone always starts with the normal,
        // non-full-screen top margin.
        if (MeetingSDKApp.getInstance().isPad) {
            val currentOrientation = context?.resources?.configuration?.orientation
            if (null != currentOrientation) {
                handleScreenOrientation(currentOrientation)
            }
        } else {
            adjustShareContentViewMarginTop(false)
        }
    }

    override fun leaveMeeting() {
        super.leaveMeeting()
        shareContentView?.resetScreenShareData()
    }

    override fun destroyMeeting() {
        super.destroyMeeting()
        shareContentView?.clearWebView()
    }

    /**
     * Back handling works in steps: it first leaves the land share layout, then leaves document or
     * screen-share full screen. It returns false when neither applies, so the caller handles the
     * back press.
     */
    override fun onFragmentBackPressed(): Boolean {
        if (isLandShareLayoutMode) {
            postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
            return true
        }

        if (mEngine?.isFullScreen == true) {
            if (
                    if (hasMeetingDoc()) { //文件模式
                        mEngine?.docFullscreen(false)
                        true
                    } else if (hasScreenShare()) { //屏幕共享模式
                        mEngine?.screenShareFullscreen(false)
                        true
                    } else {
                        false
                    }
            ) {
                return true
            }

        }
        return false
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_quit_fullscreen -> {
                onClickFullScreenExit()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleScreenOrientation(newConfig.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initShareContentViewModel()
    }

    /**
     * Open dialogs and the popup are dismissed here so that they do not outlive the fragment's
     * window.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAlertCannotShareFileHintDialog?.dismiss()
        dismissFileShareMenuPopupWindow()
        shareContentView?.destroyMeeting()

        mAlertStopShareDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }


    override fun handleEvent(
            content: String?,
            needAudio: MutableMap<String, Any>?
    ) {
    }

    override fun handleOnclickPermission(permissionName: String?) {

    }

    override fun docPermissionChanged(oldPerm: IdName?, newPerm: IdName?) {
        refreshDocWebView()
    }

    private fun onClickFullScreenExit() {
        if (mEngine != null) {
            if (isLandShareLayoutMode) {
                postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
            }
        }
    }

    override fun notifyEvent(
            eventType: Int,
            data: Any?
    ) {
        try {
            shareContentView?.notifyEvent(eventType, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Share type 1 means file share. Opening loads the document, records the share, resets the
     * engine's full-screen handler, hides the share panel and clears screen-share data. Closing
     * clears the record only if it matches, then removes the DocPermissionPanel fragment by its
     * class name and clears the web view.
     */
    override fun fileShareSwitchStatus(open: Boolean, meetingFile: MeetingFileBus.MeetingFile?) {
        LogUtil.i(TAG, "fileShareSwitchStatus：" + open)
        runOnUiThread {
            // 1: file share 2: screen share
            if (open) {
                openDocFile(meetingFile)
                updateMeetingShareStatus(true, 1)
                mEngine?.resetFullScreenHandler()
                mEngine?.dismissSharePanel()
                shareContentView?.enterDocShareView()
                resetScreenShareData()
            } else {
                updateMeetingShareStatus(false, 1)
                mEngine?.showMeetingView()
                mEngine?.dismissFragment("cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionPanel")
                shareContentView?.clearWebView()
            }
            afterUpdateShareStatus()
        }
    }

    private fun afterUpdateShareStatus() {

        // Runs after viewUpdateDelay, so hasMeetingDoc and hasScreenShare are read at that later
        // time, not when the switch method was called.
        MeetingHandler.postDelayed({
            val openDoc = hasMeetingDoc()
            val openScreenShare = hasScreenShare()
            //没有共享内容时回到竖屏并显示提示
            if (!openDoc && !openScreenShare) {
                postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
                if (!openDoc && !openScreenShare) {
                    addNonShareTipView()
                }
            }else{
                removeNonShareTipView()
            }

            shareContentView?.checkNoneShareContentAndUpdate()

            // The quit-full-screen icon shows only while a document is open and the engine is in
            // full screen; setFullScreenIconVisible hides it on a pad in every case.
            setFullScreenIconVisible(openDoc && mEngine?.isFullScreen == true)
            dismissFileShareMenuPopupWindow()
        }, viewUpdateDelay)
    }

    private fun setFullScreenIconVisible(isVisible: Boolean) {
        var visibility = if (isVisible) View.VISIBLE else View.GONE
        if (MeetingSDKApp.getInstance().isPad) {
            visibility = View.GONE
        }
        // Applied through post, so the change runs on the view's message queue after any pending
        // layout.
        ivQuitFullScreen?.post {
            ivQuitFullScreen?.visibility = visibility
        }
    }


    override fun notifyFileChanged() {
        shareContentView?.notifyFileChanged()
    }

    override fun notifyFileDisplaySync(sync: Boolean) {
        shareContentView?.notifyFileDisplaySync(sync)
    }

    override fun triggerDocFollow() {
        shareContentView?.updateSyncState()
    }

    override fun notifyFileLoaded() {
        shareContentView?.notifyFileLoaded()
    }

    override fun hideWebView() {
        shareContentView?.hideWebView()
    }

    /**
     * Redraws only while a screen share is active and a share record exists.
     */
    override fun updateScreenShareView() {
        if (!hasScreenShare()) {
            return
        }
        if (meetingShareBean == null) {
            return
        }
        //重新绘画
        shareContentView?.updateScreenShareView()
    }

    override fun resetScreenShareData() {
        shareContentView?.resetScreenShareData()
    }

    override fun mustUpdateScreenShareView(width: Int, height: Int): Boolean {
        // Returns false when no content view exists, so callers then treat an update as not
        // required.
        return shareContentView?.mustUpdateScreenShareView(width, height) ?: false
    }

    override fun evaluateJavascript(js: String?) {
        shareContentView?.evaluateJavascript(js)
    }

    override fun docFullscreen(fullscreen: Boolean) {
        shareContentView?.docFullscreen(fullscreen)
    }

    override fun videoFullscreen(fullscreen: Boolean) {
        // A document takes priority, so screen-share full screen is used only when no document is
        // open.
        if (hasMeetingDoc()) {
            docFullscreen(fullscreen)
        } else if (hasScreenShare()) {
            screenShareFullscreen(fullscreen)
        }
    }

    override fun screenShareFullscreen(fullscreen: Boolean) {
        shareContentView?.screenShareFullscreen(fullscreen)
    }

    /**
     * Share type 2 means screen share. Closing resets screen-share data before the meeting view is
     * shown and the share record is cleared.
     */
    override fun screenShareSwitchStatus(open: Boolean) {
        Log.d(TAG, "screenShareSwitchStatus on：$open")
        runOnUiThread {
            if (open) {
                showDebugToast("进入共享屏幕")
                LogUtil.i(
                        TAG,
                        "进入共享屏幕"
                )
                mEngine?.resetFullScreenHandler()
                mEngine?.dismissSharePanel()
                updateMeetingShareStatus(true, 2)

                shareContentView?.enterScreenShareView()
            } else {
                showDebugToast("退出共享屏幕")
                LogUtil.i(
                        TAG,
                        "退出共享屏幕"
                )
                resetScreenShareData()
                mEngine?.showMeetingView()
                updateMeetingShareStatus(false, 2)
            }
            afterUpdateShareStatus()
        }
    }

    override fun openDocFile(meetingFile: MeetingFileBus.MeetingFile?) {
        shareContentView?.openDocFile(meetingFile)
    }

    override fun portraitViewLayout(model: PhoneShareLayoutViewModel.ViewAction) {
        portraitModeInner()
    }

    override fun landLayoutMode(model: PhoneShareLayoutViewModel.ViewAction) {
        landLayoutModeInner()
    }


    /**
     * Keeps one share record of speaker and type. When on, it creates the record or updates its
     * type and user in place. When off, it clears the record only if both match. Example: with
     * record (userA, 2), closing a file share (type 1) returns early and leaves the screen-share
     * record in place.
     */
    private fun updateMeetingShareStatus(on: Boolean, type: Int) {
        if (meetingData == null) {
            return
        }
        // Both branches give meetingSpeaker, so speaker is null exactly when meetingSpeaker is
        // null.
        val speaker = if (meetingData.meetingSpeaker != null) {
            meetingData.meetingSpeaker
        } else {
            null
        }
        // Locks on the MeetingShareBean class object, so this lock is shared by every instance
        // that synchronizes on that class.
        synchronized(MeetingShareBean::class.java) {
            if (on) {
                if (meetingShareBean == null) {
                    meetingShareBean = MeetingShareBean(speaker, type)
                } else {
                    if (meetingShareBean?.meetingShareType != type) {
                        meetingShareBean?.meetingShareType = type
                    }
                    if (meetingShareBean?.meetingUser != speaker) {
                        meetingShareBean?.meetingUser = speaker
                    }
                }
            } else {
                if (meetingShareBean == null) {
                    return
                }

                if (meetingShareBean?.meetingShareType == type) {
                    if (meetingShareBean?.meetingUser == speaker) {
                        meetingShareBean = null
                    } else {
                        return
                    }
                } else {
                    return
                }
            }
        }
    }

    override fun setDocFollowViewVisible(isVisible: Boolean) {
        shareContentView?.setDocFollowViewVisible(isVisible)
    }

    override fun refreshDocWebView() {
        shareContentView?.refreshDocWebView()
    }

    /**
     * Acts only on a pad. Portrait and landscape pick the matching inner layout; undefined and
     * square orientations are only logged. The default argument is ORIENTATION_UNDEFINED.
     */
    private fun handleScreenOrientation(configuration: Int = Configuration.ORIENTATION_UNDEFINED) {
        if (!MeetingSDKApp.getInstance().isPad) {
            return
        }
        when (configuration) {
            Configuration.ORIENTATION_PORTRAIT -> {
                LogUtil.d(
                    TAG,
                    "handle orientation : $configuration"
                )
                portraitModeInner()
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                LogUtil.d(
                    TAG,
                    "handle orientation : $configuration"
                )
                landLayoutModeInner()
            }
            Configuration.ORIENTATION_UNDEFINED,Configuration.ORIENTATION_SQUARE ->{
                LogUtil.d(
                    TAG,
                    "no handle orientation : $configuration"
                )
            }
        }
    }

    /**
     * Shows the button with the rotate icon. On a pad, setFullScreenIconVisible still hides it and
     * adjustShareContentViewMarginTop still keeps the margin.
     */
    private fun landLayoutModeInner() {
        setFullScreenIconVisible(true)
        ivQuitFullScreen?.setImageResource(R.drawable.meetingsdk_rotate_icon)
        resetFullScreenViewPosition()
        //横屏全屏时显示,margint 置为0
        adjustShareContentViewMarginTop(true)
    }

    private fun portraitModeInner() {
        setFullScreenIconVisible(false)
        ivQuitFullScreen?.setImageResource(R.drawable.meetingsdk_phone_quit_fullscreen_icon)
        resetFullScreenViewPosition()
        adjustShareContentViewMarginTop(false)
    }

    /**
     * On a pad the container always keeps the base topMargin; on a phone, full screen sets it to
     * 0. The change is posted to the container and does nothing once the container reference is
     * null.
     */
    private fun adjustShareContentViewMarginTop(isFullScreen: Boolean) {
        val newIsFullScreen = if (MeetingSDKApp.getInstance().isPad) {
            false
        } else {
            isFullScreen
        }

        flSCShareContainer?.post {
            val flShareContentView = flSCShareContainer ?: return@post
            val actualParams =
                    flShareContentView.layoutParams as ViewGroup.MarginLayoutParams
            actualParams.topMargin = if (newIsFullScreen) 0 else topMargin
            flShareContentView.layoutParams = actualParams
        }
    }

    /**
     * 重新定位全屏时退出全屏按钮的位置
     */
    private fun resetFullScreenViewPosition() {
        // Returns early once detached, because reading resources needs the fragment to be attached
        // to a context.
        if (isDetached) {
            return
        }

        // The button becomes a square of float-view width, aligned to the parent's end and
        // centered vertically, with an 8dp end margin and 10dp padding on all sides.
        val actualIvSize = resources.getDimensionPixelSize(R.dimen.meetingsdk_meeting_float_view_width)
        val params = RelativeLayout.LayoutParams(actualIvSize, actualIvSize)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.marginEnd =
                resources.getDimensionPixelSize(R.dimen.meetingsdk_margin_8dp)
        val tempSize =
                resources.getDimensionPixelSize(R.dimen.meetingsdk_padding_10dp)
        ivQuitFullScreen?.let {
            it.setPadding(tempSize, tempSize, tempSize, tempSize)
            it.layoutParams = params
        }
    }

    /**
     * 显示无共享内容的提示 View
     */
    private fun addNonShareTipView() {
        // Skipped once the fragment is detached or its activity is destroyed; otherwise the
        // visibility change is posted to the tip view.
        if (isDetached || AppUtil.isDestroy(activity)) {
            return
        }
        llNonBg?.post {
            llNonBg?.visibility = View.VISIBLE
        }
    }


    private fun removeNonShareTipView() {
        if (isDetached || AppUtil.isDestroy(activity)) {
            return
        }
        llNonBg?.post{
            llNonBg?.visibility = View.GONE
        }
    }

    private fun dismissFileShareMenuPopupWindow() {
        if (fileShareMenuPopupWindow?.isShowing == true) {
            fileShareMenuPopupWindow?.dismiss()
        }
    }
    /**
     * Returns null for any view.
     */
    override fun findMarginView(view: View?): View? { return null }

    private fun initShareContentViewModel() {
        // The factory runs only when this fragment's ViewModelStore holds no
        // VPShareContentViewModel yet; it passes this fragment and the current mEngine to the new
        // instance.
        shareContentViewModel = ViewModelProvider(this,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        return VPShareContentViewModel(this@ShareContentCastFragment, mEngine) as T
                    }
                }).get(VPShareContentViewModel::class.java)
        
        // 初始化权限ViewModel
        permissionViewModel = ViewModelProvider(this).get(DocPermissionViewModel::class.java)
        // Wires the permission view-model to the WSS control, to this fragment as its update
        // callback, and to file-permission events scoped to this fragment's lifecycle.
        permissionViewModel?.setMeetingWSSCtrl(mMeetingWSSCtrl)
        permissionViewModel?.setPermissionUpdateCallback(this)
        permissionViewModel?.observerFilePermission(this)
    }

    override fun updateDocPermissions() {
        if (permissionViewModel == null) {
            return
        }
        val meetingFile = meetingData.meetingFile

        // A request needs a file with a positive id and a non-null URL; the link id is taken from
        // that URL.
        if (meetingFile != null && meetingFile.fileId > 0L && meetingFile.fileUrl != null) {
            Log.d(TAG, "文档存在，正在获取权限")
            val fileUrl = meetingFile.fileUrl
            val fileId = meetingFile.fileId
            val fileType = meetingFile.fileType
            val fileLinkId = CommonUtil.getUrlLinkId(fileUrl)
            // Set before the request starts, so the value that arrives later in curLinkPerm
            // matches the current file in the meeting-file observer.
            permFileId = fileId
            //获取指定的权限
            permissionViewModel
                    ?.setFileType(fileType)
                    ?.setFileId(fileId)
                    ?.setFileLinkId(fileLinkId)
                    ?.getLinkInfo()

        } else {
            Log.d(TAG, "文档不存在，清空")
            //清空当前link权限变量
            permFileId = null
            permissionViewModel?.clearData()
        }
    }


    private fun updateMorePanelDocPerm(current: IdName?) {
        // The menu is updated only when it exists and the permission name maps to a value; null
        // input or an unmapped name changes nothing.
        if (current != null) {
            val docPermission = MeetingConstant.PERMISSION_MAP[current.name]
            if (fileShareMenuPopupWindow != null && docPermission != null) {
                fileShareMenuPopupWindow?.setDocPermission(docPermission)
            }
        }
    }

}
