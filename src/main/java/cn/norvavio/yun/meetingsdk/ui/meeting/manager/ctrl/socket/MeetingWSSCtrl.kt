/*
 * Keeps the meeting's websocket for the engine and turns the engine's calls into socket requests.
 * joinMeeting builds the socket address from the meeting service's scheme, authority and path, the
 * access code and this device's ids, and createWebSocket opens it. createWebSocket attaches the
 * new manager to the data store and to every listener registered so far. Each request goes through
 * apiHelper, which is rebuilt for each new manager and reset to a helper without one on close. The
 * code, user id and RTC uid in each request are read from the shared data store at the time of the
 * call, not cached.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.CommonApp
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import cn.norvavio.yun.meeting.common.net.socket.SocketInitParams
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter
import cn.norvavio.yun.meeting.common.util.ApiSupportUtil
import cn.norvavio.yun.meeting.common.util.ChannelUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.URIBuilder
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo
import cn.norvavio.yun.meetingsdk.net.ApiServer
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl
import com.norvavio.woa.sdk.entry.WpsServiceEntry
import websocket.WebsocketApiHelper

/**
 * The meeting's websocket: opened at join under the id the server gave this device, it feeds the
 * meeting state store and the engine's listeners; the requests go through WebsocketApiHelper with
 * this client's meeting, user and RTC ids.
 */
class MeetingWSSCtrl : IMeetingWSSCtrl {

    companion object {
        private const val TAG = "MeetingEngine-WSSCtrl"
        /**
         * Notification methods for the video-limit exchange: notifyHostCameraStreamCountOversize
         * sends the first with the host's user id, and notifyHostCameraStreamCountOversizeConfirm
         * sends the confirm with an empty user id.
         */
        private const val EVENT_OPEN_VIDEO_UPPER_LIMIT = "permission.enter.openvideo.upperlimit"
        private const val EVENT_OPEN_VIDEO_UPPER_LIMIT_CONFIRM = "permission.enter.openvideo.upperlimit.confirm"
    }

    /**
     * Null until createWebSocket, and null again after closeWebSocket; the wrappers call it
     * through ?., so they do nothing while no socket exists.
     */
    private var webSocketManager: MeetingWebSocketManager? = null
    /**
     * Never null: it starts as a helper built without a manager and is replaced on every
     * createWebSocket and closeWebSocket, so a helper fetched through getWebsocketApiHelper before
     * a new socket still points at the old manager.
     */
    private var apiHelper: WebsocketApiHelper = WebsocketApiHelper(null)
    /**
     * Listeners kept across sockets: each new manager receives all of them in createWebSocket, and
     * setCallBack skips one already in the list.
     */
    private val callBacks = mutableListOf<MeetingSocketCallBackAdapter>()
    /**
     * Used only to forward the volume calls; while it is null those calls return -1.
     */
    private var rtcCtrl: IMeetingRtcCtrl? = null
    /**
     * Taken from joinMeeting's result; code falls back to it until the server's meeting info
     * carries its own code.
     */
    private var accessCode: String? = null

    /**
     * Both are read from the store at each use, so a user id set after construction is seen: the
     * engine sets it from the join reply just before calling joinMeeting.
     */
    private val data get() = DataEngine.dataHelper
    private val userId get() = data.getLocalUserId()

    /** The meeting's code: the server's once its info came, else the one this client joined. */
    private val code get() = data.getMeetingInfoSimp().accessCode ?: accessCode ?: ""

    /** Host and port of the meeting service, as the waiting room's socket takes them. */
    private val authority: String
        get() {
            // In bridge mode the fixed default host is returned without asking the service entry.
            if (CommonApp.isBridge) {
                return "meeting.service.example"
            }
            // Example: a service URI with host h and port 8443 gives "h:8443"; with no explicit
            // port (-1) it gives "h". A null URI, a missing host or any exception returns the
            // fixed default host.
            return try {
                val uri = WpsServiceEntry.getService("meeting").toUri()
                val host = uri?.host ?: return "meeting.service.example"
                if (uri.port != -1) "$host:${uri.port}" else host
            } catch (e: Exception) {
                LogUtil.e(TAG, "getBaseUrl have exception hostTag = meeting")
                "meeting.service.example"
            }
        }

    /**
     * Path prefix of the meeting service URI; joinMeeting appends "/api/v3/meeting" to it. It is
     * empty in bridge mode, when the URI has no path, or on an exception.
     */
    private val path: String
        get() {
            if (CommonApp.isBridge) {
                return ""
            }
            return try {
                WpsServiceEntry.getService("meeting").toUri()?.path ?: ""
            } catch (e: Exception) {
                LogUtil.e(TAG, "getBaseUrl have exception hostTag = meeting")
                ""
            }
        }

    /** Plain "ws" only when the meeting service is plain "http". */
    private val webSocketScheme: String
        get() {
            // Bridge mode and exceptions both give "wss"; only a service scheme of exactly "http"
            // gives "ws", so "https" or a null URI gives "wss".
            if (CommonApp.isBridge) {
                return "wss"
            }
            return try {
                if ("http" == WpsServiceEntry.getService("meeting").toUri()?.scheme) "ws" else "wss"
            } catch (e: Exception) {
                "wss"
            }
        }

    /** Drops a registered listener. */
    fun removeCallBack(callBack: MeetingSocketCallBackAdapter) {
        // The listener is removed from both the kept list and the live manager, so it stops
        // hearing the current socket and is not attached to the next one.
        callBacks.remove(callBack)
        webSocketManager?.callBacks?.remove(callBack)
    }

    override fun enterMeeting(meetingUrl: String?, wpsSid: String?, meetingUA: String?) {
    }

    override fun onCreateViewed() {
    }

    /** Opens the meeting's socket as the user the join gave this device. */
    override fun joinMeeting(result: CreateMeetingInfo?) {
        // The code is stored before the checks, so a null result still clears the code that the
        // code property falls back to.
        accessCode = result?.access_code
        // Both values must be present: the user id comes from the store, where the engine writes
        // it from the HTTP join reply just before this call. When either is empty, no socket is
        // opened.
        if (TextUtils.isEmpty(accessCode) || TextUtils.isEmpty(userId)) {
            LogUtil.e(TAG, "joinMeeting without access code or user id")
            return
        }
        // The path is the service path, then "/api/v3/meeting", then the access code as an encoded
        // segment. The query carries the user id, this device's id, the channel, the server repo
        // and branch, and the support code as a decimal string.
        val url = URIBuilder.create()
            .scheme(webSocketScheme)
            .encodedAuthority(authority)
            .path("$path/api/v3/meeting")
            .appendEncodedPath(accessCode)
            .appendQueryParameter("user_id", userId)
            .appendQueryParameter("uuid", MeetingSDKApp.getInstance().deviceId)
            .appendQueryParameter("kmt_channel", ChannelUtil.getChannelToSDK().channel)
            .appendQueryParameter("server_repo", ApiServer.getInstance().getServerRepo())
            .appendQueryParameter("server_branch", ApiServer.getInstance().getServerBranch())
            .appendQueryParameter("supports", ApiSupportUtil.instance.getSupportCode().toString())
            .build()
        // Replaces any socket that is already open.
        createWebSocket(url.toString())
    }

    override fun joinRtcChannel() {
    }

    override fun leaveRtcChannel() {
        // Sends the same user-leave request that sendRequestMeetingLeave sends, with the RTC uid
        // widened to Long.
        apiHelper.sendUserLeaveWithAgoraId(code, data.getLocalAgoraUid().toLong(), userId)
    }

    override fun leaveMeeting() {
        sendRequestMeetingLeave()
    }

    override fun finishMeeting() {
        sendRequestMeetingClose()
    }

    override fun resetMeeting() {
        closeWebSocket()
    }

    /**
     * resetMeeting closes the socket but keeps the listeners for the next join; destroyMeeting
     * also drops them, so a later socket starts with no listeners.
     */
    override fun destroyMeeting() {
        closeWebSocket()
        callBacks.clear()
    }

    override fun setCallBack(c: MeetingSocketCallBackAdapter?) {
        // A null listener is ignored. A new listener is attached at once when a socket is live;
        // otherwise it is attached when the next socket is created.
        c ?: return
        if (!callBacks.contains(c)) {
            callBacks.add(c)
            webSocketManager?.addCallback(c)
        }
    }

    override fun setRTCCallBack(meetingRtcCtrl: IMeetingRtcCtrl?) {
        // The engine passes its RTC controller here from initCtrollers.
        rtcCtrl = meetingRtcCtrl
    }

    override fun setWSSCallBack(meetingWSSCtrl: IMeetingWSSCtrl?) {
    }

    override fun notifyEvent(eventType: Int, param: Any?) {
    }

    /** A new socket to the url; the state store and the registered listeners hear it. */
    override fun createWebSocket(url: String) {
        LogUtil.d(TAG, "createWebSocket url = $url")
        // The old socket is closed before its replacement is built.
        webSocketManager?.closeWebSocket(true)
        val manager = MeetingWebSocketManager(SocketInitParams())
        // The store is attached to the new manager first, then every kept listener in registration
        // order.
        DataEngine.attach(manager)
        callBacks.forEach { manager.addCallback(it) }
        webSocketManager = manager
        // The helper is swapped before the connection starts, so requests sent from onSocketOpen
        // (the engine's requestInitData) go through the new manager.
        apiHelper = WebsocketApiHelper(manager)
        manager.createWebSocket(url, null)
    }

    override fun closeWebSocket() {
        // After this, requests go to a helper without a manager until the next createWebSocket.
        webSocketManager?.closeWebSocket(true)
        webSocketManager = null
        apiHelper = WebsocketApiHelper(null)
    }

    override fun forceCloseWebSocket() {
        webSocketManager?.forceCloseWebSocket()
    }

    override fun reconnectRightNow() {
        webSocketManager?.reconnectRightNow()
    }

    override fun sendWebSocketMessage(s: String): Int {
        // Turns the manager's boolean into 0 on success and -1 on failure or when no socket
        // exists.
        return if (webSocketManager?.sendWebSocketMessage(s) == true) 0 else -1
    }

    /** What a client asks for once its socket is open: the meeting, its users and the RTC token. */
    override fun requestInitData() {
        // The engine calls this from onSocketOpen; the token reply comes back to the engine's
        // onGetToken, which starts the RTC join.
        sendRequestMeetingGetInfo()
        sendRequestUserList()
        sendRequestRtcTokenGet()
    }

    override fun requestApplyList(): Boolean = apiHelper.requestApplyList2()

    override fun setEnterAuth(enterAuth: String, enterAuthStatus: Boolean, enterAuthMsg: String, tenantId: String): Boolean =
        apiHelper.setEnterAuth2(enterAuth, enterAuthStatus, code, userId)

    /**
     * The host's answer to one entry apply. The callers (member panel, approval panel) pass the
     * applicant's account id, the apply's record id, the account type, whether to let in, and the
     * applicant's unique id, in that order.
     */
    override fun enterMeetingApprove(targetId: String, approveResult: String, approveRole: Int, isApproveAll: Boolean, approveMsg: String): Boolean =
        apiHelper.approveEnterMeeting(targetId, approveResult, approveRole, isApproveAll, approveMsg)

    override fun enterMeetingApproveBatch(resultStatus: Boolean): Boolean = apiHelper.approveEnterMeetingBatch(resultStatus)

    override fun sendSetOpenCameraPermission(needOpenCamera: Boolean) {
        apiHelper.setAudienceEnterOpenVideo(needOpenCamera, userId, code, userId)
    }

    override fun uploadUserName(userId: String, userName: String) {
        apiHelper.renameUser(userName, code, userId)
    }

    /**
     * Each of the three volume calls returns the RTC controller's result, or -1 when no RTC
     * controller was set.
     */
    override fun enableAudioVolumeIndication(enable: Boolean): Int = rtcCtrl?.enableAudioVolumeIndication(enable) ?: -1

    override fun adjustPlaybackSignalVolume(volume: Int): Int = rtcCtrl?.adjustPlaybackSignalVolume(volume) ?: -1

    override fun adjustRecordingSignalVolume(volume: Int): Int = rtcCtrl?.adjustRecordingSignalVolume(volume) ?: -1

    /**
     * The status uploads send the code, the RTC uid and the user id; the type or level passes
     * through unchanged. The engine sends 2 for open and 1 for closed.
     */
    override fun uploadCameraStatus(type: Int) {
        apiHelper.setCameraState(code, data.getLocalAgoraUid(), userId, type)
    }

    override fun uploadSpeakerStatus(type: Int) {
        apiHelper.setLoudspeakerState(code, data.getLocalAgoraUid(), userId, type)
    }

    override fun uploadMicStatus(type: Int) {
        apiHelper.setMicState(code, data.getLocalAgoraUid(), userId, type)
    }

    override fun uploadNetStatus(level: Int) {
        apiHelper.setUserNetwork(code, level, userId, data.getLocalAgoraUid())
    }

    override fun uploadAudioStatus(level: Int) {
        apiHelper.setAudioState(code, data.getLocalAgoraUid(), userId, level)
    }

    override fun getWebsocketApiHelper(): WebsocketApiHelper = apiHelper

    override fun sendMeetingHostSetRequest(message: String): Boolean = apiHelper.setMeetingHost(message)

    /** Mutes everyone but the host and the presenter, who may not unmute themselves. */
    override fun sendAllMicroPhoneOffExcludeHostAndSpeaker() {
        apiHelper.setAudienceRtcMute(code, true, true, userId)
    }

    override fun sendAllShareForbiddenExcludeHostAndSpeaker() {
        apiHelper.setShare(code, false, userId)
    }

    override fun sendRequestMeetingSpeakerSet(targetId: String): Boolean = apiHelper.setSpeaker(targetId)

    override fun switchScreenShareState(screenShareState: Int) {
        // The screen state goes with the screen stream's own RTC uid and the channel name, not
        // with the meeting code.
        apiHelper.setRtcScreenState(screenShareState, userId, data.getLocalUserValue().screenAgoraUserId, data.getAgoraChannel())
    }

    /** The server takes no howling notice from a client in this build. */
    override fun sendNotifyLocalMicroPhoneHowling(): Boolean {
        LogUtil.d(TAG, "sendNotifyLocalMicroPhoneHowling: no such request")
        return false
    }

    override fun sendRequestMeetingGetInfo(): Boolean = apiHelper.getMeetingInfo(code, userId)

    /**
     * Renewal sends the app id, the channel and the main stream's RTC uid; the screen-token
     * renewal below sends the screen uid instead.
     */
    override fun sendRequestRtcTokenRenew(): Boolean =
        apiHelper.renewRtcToken(data.getAgoraAppID(), data.getAgoraChannel(), data.getLocalAgoraUid())

    override fun sendRequestRtcScreenTokenGet(): Boolean = apiHelper.getRtcScreenToken(data.getAgoraAppID())

    override fun sendRequestRtcScreenTokenRenew(): Boolean =
        apiHelper.renewRtcScreenToken(data.getAgoraAppID(), data.getAgoraChannel(), data.getLocalUserValue().screenAgoraUserId)

    override fun sendRequestRtcScreenSwitch(open: Boolean): Boolean = apiHelper.switchRtcScreen(open)

    override fun sendRequestRtcScreenLeave(): Boolean = apiHelper.leaveRtcScreen(data.getLocalUserValue().screenAgoraUserId)

    override fun notifyJoinedRtc() {
        apiHelper.joinRtc(code, data.getLocalAgoraUid().toLong(), userId)
    }

    override fun sendRequestMeetingClose() {
        apiHelper.closeMeeting(code, userId)
    }

    override fun sendRequestMeetingLeave() {
        apiHelper.sendUserLeaveWithAgoraId(code, data.getLocalAgoraUid().toLong(), userId)
    }

    override fun sendRequestDOCOpen(docId: Long, type: Int) {
        apiHelper.openFile(docId, type)
    }

    override fun sendRequestDOCPermissionChange(userId: Long, permission: Int) {
        apiHelper.updateFilePermission(userId, permission, code, this.userId)
    }

    /** Following the presenter's document is the web preview's part; the server takes no request. */
    override fun sendRequestDOCFollow() {
        LogUtil.d(TAG, "sendRequestDOCFollow: no such request")
    }

    override fun sendRequestStopFileShare() {
        apiHelper.sendFileClose()
    }

    override fun notifyHostCameraStreamCountOversizeOpenFailed() {
        // Sends the local name, or empty when it has none, and the host's user id, or empty when
        // no host is known.
        apiHelper.sendOpenVideoFailedNotification(code, userId, data.getLocalUserValue().name ?: "", data.getHostUser()?.userId ?: "")
    }

    /** The host answers the members told that no stream is left: everyone hears it. */
    override fun notifyHostCameraStreamCountOversizeConfirm() {
        apiHelper.sendNotification(code, userId, "", EVENT_OPEN_VIDEO_UPPER_LIMIT_CONFIRM)
    }

    override fun notifyHostCameraStreamCountOversize() {
        // Passes the host's user id, or empty when no host is known, together with the limit
        // event.
        apiHelper.sendNotification(code, userId, data.getHostUser()?.userId ?: "", EVENT_OPEN_VIDEO_UPPER_LIMIT)
    }

    override fun sendRequestUserList() {
        apiHelper.getUserList(code, userId)
    }

    override fun sendRequestRtcTokenGet() {
        apiHelper.getRtcToken(data.getAgoraAppID(), code, userId)
    }
}
