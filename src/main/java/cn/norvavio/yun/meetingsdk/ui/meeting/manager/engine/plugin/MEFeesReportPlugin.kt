/*
 * Forwards the local user's mic, camera and screen-share on/off changes to a
 * SubscribeFeesReportManager, sending 1 for on and 0 for off, and keeps the manager told which
 * screen-share uid the current user has. The manager comes either from the secondary constructor
 * or from the engine in init(). init() overwrites any manager given to the constructor, so it can
 * leave a null manager. Every report is a silent no-op while no manager is held.
 * destroyFreeReport() releases the manager but keeps the reference, so later calls still reach it.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import cn.norvavio.yun.meeting.common.collection.subscribe_fee.SubscribeFeesReportManager
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback

/**
 * 收费上报的插件
 */
class MEFeesReportPlugin(
    activity: FragmentActivity?,
    engine: IMeetingEngine?,
    meetingMainView: IMeetingMainView?,
    fragmentManager: FragmentManager?,
    callback: IWebMeetingCallback?
) : MeetingEnginePluginBase(activity, engine, meetingMainView, fragmentManager, callback),
    IMEFreePlugin {

    companion object {
        const val TAG = "MEFeesReportPlugin"
    }

    private var mFeeReportManager: SubscribeFeesReportManager? = null

    /**
     * Passes null for every base-class argument and keeps only the given report manager.
     */
    constructor(feesReportManager: SubscribeFeesReportManager?) : this(null, null, null, null, null) {
        mFeeReportManager = feesReportManager
    }

    fun init() {
        mFeeReportManager = mEngine?.feesReportManager
        mFeeReportManager?.registerReportCallback { }

        // Observes only when the engine and its data repository exist. Each change of current user
        // re-sends its screen uid, and a null user sends -1.
        mEngine?.dataRepository?.currentUser?.observe(mEngine.viewLifecycleOwner) { meetingUser ->
            LogUtil.d(TAG, "shareScreenUser update meetingUser = ${meetingUser?.toString()}")
            if (meetingUser != null) {
                setShareScreenUid(meetingUser.screenAgoraUserId)
            } else {
                setShareScreenUid(-1)
            }
        }
    }

    override fun setShareScreenUid(uid: Int) {
        LogUtil.d(TAG, "setShareScreenUid() called with: uid = $uid")
        mFeeReportManager?.setScreenShareUid(uid)
    }

    override fun openMicFreeReport() {
        LogUtil.d(TAG, "openMicFreeReport() called")
        mFeeReportManager?.onLocalMicOpen(1)
    }

    override fun closeMicFreeReport() {
        LogUtil.d(TAG, "closeMicFreeReport() called")
        mFeeReportManager?.onLocalMicOpen(0)
    }

    override fun openCameraFreeReport() {
        LogUtil.d(TAG, "openCameraFreeReport() called")
        mFeeReportManager?.onLocalCameraOpen(1)
    }

    override fun closeCameraFreeReport() {
        LogUtil.d(TAG, "closeCameraFreeReport() called")
        mFeeReportManager?.onLocalCameraOpen(0)
    }

    override fun startScreenShareFreeReport() {
        LogUtil.d(TAG, "startScreenShareFreeReport() called")
        mFeeReportManager?.onLocalScreenShareOpen(1)
    }

    override fun stopScreenShareFreeReport() {
        LogUtil.d(TAG, "stopScreenShareFreeReport() called")
        mFeeReportManager?.onLocalScreenShareOpen(0)
    }

    override fun destroyFreeReport() {
        LogUtil.d(TAG, "destroyFreeReport() called")
        mFeeReportManager?.onRelease()
    }

}
