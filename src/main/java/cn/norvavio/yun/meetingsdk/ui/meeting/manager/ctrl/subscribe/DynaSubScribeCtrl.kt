/*
 * Decides when a remote user's video is subscribed or muted, and allows subscribing only for users
 * that ExposeItemViewManager reports as visible. enterMeeting registers this controller as that
 * manager's video subscribe callback, and destroyMeeting clears the manager. Event type 20
 * carrying a user id resubscribes that user's camera device if the user is visible. Every mute or
 * unmute ends in muteUserRemoteVideoStream, which passes the Agora uid and flag to the engine.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.subscribe

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeItemViewManager
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.MeetingBaseCtrl
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine

open class DynaSubScribeCtrl(engine: IMeetingEngine) :
    MeetingBaseCtrl(engine), IDynaSubScribeCtrl, ExposeItemViewManager.IVideoSubscribe {
    companion object {
        const val TAG = "DynaSubScribeCtrl"
    }

    private var mMeetingRtcCtrl: IMeetingRtcCtrl? = null

    override fun setRTCCallBack(rtcCtrl: IMeetingRtcCtrl?) {
        mMeetingRtcCtrl = rtcCtrl
    }

    override fun setWSSCallBack(meetingWSSCtrl: IMeetingWSSCtrl?) {

    }

    override fun onCreateViewed() {

    }

    override fun enterMeeting(meetingUrl: String?, wpsSid: String?, meetingUA: String?) {
        LogUtil.d(TAG, "enterMeeting")
        ExposeItemViewManager.getInstance().setVideoSubscribeCallback(this)
    }

    override fun finishMeeting() {
    }

    override fun destroyMeeting() {
        LogUtil.d(TAG, "destroyMeeting")
        ExposeItemViewManager.getInstance().clear()
    }

    override fun resetMeeting() {
    }

    override fun joinMeeting(result: CreateMeetingInfo?) {
    }

    override fun leaveMeeting() {
    }

    override fun joinRtcChannel() {
    }

    override fun leaveRtcChannel() {
    }

    override fun setCallBack(e: Any?) {
    }

    /**
     * Other event types, and a param that is not a String, are ignored.
     */
    override fun notifyEvent(eventType: Int, param: Any?) {
        //rtc 设备用户变化
        if (eventType == 20) {
            (param as? String)?.let {
                rtcDeviceUserChanged(it)
            }
        }
    }

    /**
     * rtc 该用户创建了设备
     */
    private fun rtcDeviceUserChanged(combUserId: String) {

        LogUtil.d(TAG, "rtcDeviceUserChanged() called with: combUserId = $combUserId")
        // A user id unknown to DataEngine, or a user that is not visible, is skipped.
        val combUserBase = DataEngine.dataHelper.getCombUser(combUserId)
        if (combUserBase != null) {
            val isVisible =
                ExposeItemViewManager.getInstance().isUserVisible(combUserId)
            LogUtil.d(
                TAG,
                "rtcDeviceUserChanged combUserId=${combUserId}  name=${combUserBase.name} cameraUser=${combUserBase.cameraUser} isVisible=${isVisible}"
            )
            if (isVisible) {
                //可见用户 重新订阅
                muteRemoteUserVideo(combUserBase, false)
            }
        }
    }

    /**
     * Always checks visibility before unmuting.
     */
    private fun muteRemoteUserVideo(agoraUid: Int, mute: Boolean) {
        muteRemoteUserVideo(agoraUid, mute, true)
    }

    fun muteRemoteUserVideo(
        agoraUid: Int,
        mute: Boolean,
        checkVisibility: Boolean
    ) {

        val userWithAgoraUserID = DataEngine.dataHelper.getUserWithAgoraUserID(agoraUid)

        // Only unmuting is gated: a uid with no matching user, or a user that is not visible, is
        // not subscribed, while muting is never blocked here.
        if (!mute) {
            if (checkVisibility) {
                if (userWithAgoraUserID == null || !ExposeItemViewManager.getInstance()
                        .isUserVisible(userWithAgoraUserID.combUserUniqueKey)
                ) {
                    LogUtil.d(
                        TAG,
                        "不可见用户不能订阅：" + agoraUid + ' ' + userWithAgoraUserID?.deviceName
                    )
                    return
                }

            }
        }

        muteUserRemoteVideoStream(agoraUid, mute)
    }

    override fun muteUserRemoteVideoStream(agoraUid: Int, mute: Boolean) {

        // 是否过滤
        LogUtil.d(
            TAG,
            "muteUserRemoteVideoStream | agoraUid = ${agoraUid} , mute = ${mute} , isLocalUser = ${isLocalUser(
                agoraUid
            )}"
        )
        if (isFilter(agoraUid, mute)) {
            LogUtil.d(TAG, "muteUserRemoteVideoStream | is filtered")
            return
        }

        // If the engine reference is null, the request is dropped without a log.
        mEngine?.muteUserRemoteVideoStream(agoraUid, mute)
    }

    private fun isFilter(agoraUid: Int, mute: Boolean): Boolean {
        return false
    }

    override fun handleEvent(event: String?, params: Map<String, Any>?) {
    }

    private fun muteRemoteUserVideo(combUser: CombUser, mute: Boolean) {
        LogUtil.d(TAG, "muteRemoteUserVideo---->  combUser=${combUser.cameraUser?.deviceName} mute=$mute" )
        // Muting a user with linked devices mutes every linked device. Unmuting, or muting a user
        // with no links, affects only the camera device, and a user without cameraUser is skipped.
        if (mute && CommonUtil.isListValid(combUser.getLinkDeviceList())) {
            combUser.getLinkDeviceList()!!.forEach { v ->
                muteRemoteUserVideo(v.agoraUserId, mute)
            }
        } else {
            combUser.cameraUser?.let {
                muteRemoteUserVideo(it.agoraUserId, mute)
            }
        }
    }

    /**
     * Uid 0 also counts as local; the result only appears in the log line above.
     */
    private fun isLocalUser(agoraUid: Int): Boolean {
        return agoraUid == DataEngine.dataHelper.getLocalAgoraUid() || agoraUid == 0
    }

}
