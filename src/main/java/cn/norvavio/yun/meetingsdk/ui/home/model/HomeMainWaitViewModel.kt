/*
 * Runs the waiting room for a meeting. It builds a websocket URL from the "meeting" service entry,
 * or from fixed values in bridge mode, opens the socket, and routes its events through three
 * nested callback adapters back to the screen via WaitMeetingCallback. The screen should call
 * setWaitMeetingCallback before createWebSocket. On the first socket open the user list is
 * requested and the enter-meeting apply is sent if asked for; later opens reload the waiting room.
 * The joinMeeting and getMeetingInfo HTTP calls post their results to LiveData that the screen
 * observes through the add*Listener methods, and onCleared closes the socket and cancels tagged
 * requests.
 */
package cn.norvavio.yun.meetingsdk.ui.home.model

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import cn.norvavio.yun.meeting.common.CommonApp
import cn.norvavio.yun.meeting.common.bean.server.MeetingApplyResponse
import cn.norvavio.yun.meeting.common.bean.server.NotificationApproveResult
import cn.norvavio.yun.meeting.common.bean.server.NotificationCommon
import cn.norvavio.yun.meeting.common.bean.server.NotificationWaitCount
import cn.norvavio.yun.meeting.common.bean.server.NotifyMeetingStart
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import cn.norvavio.yun.meeting.common.net.socket.SocketInitParams
import cn.norvavio.yun.meeting.common.net.socket.callback.MSBaseCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter
import cn.norvavio.yun.meeting.common.util.ApiSupportUtil
import cn.norvavio.yun.meeting.common.util.ChannelUtil
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.DeviceUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingbase.util.URIBuilder
import cn.norvavio.yun.meetingsdk.bean.chat.GetMeetingInfoResult
import cn.norvavio.yun.meetingsdk.bean.meeting.JoinMeetingParams
import cn.norvavio.yun.meetingsdk.bean.meeting.JoinedMeetingInfo
import cn.norvavio.yun.meetingsdk.data.ProtectedUnPeekLiveData
import cn.norvavio.yun.meetingsdk.net.ApiServer
import cn.norvavio.yun.meetingsdk.ui.meeting.net.MeetingApiServer

import com.norvavio.woa.sdk.entry.WpsServiceEntry

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

import websocket.WebsocketApiHelper

/**
 * Holds at most one socket at a time: webSocketManager, mWebSocketApiHelper and socketCallBack are
 * replaced together by createWebSocket(url), and the socket and helper are dropped by
 * closeWebSocket.
 */
class HomeMainWaitViewModel : ViewModel() {

    companion object {
        private const val TAG = "HomeMainWaitViewModel"
    }

    /**
     * getMeetingInfo posts UPLOADING before its request and SUCCESS when it succeeds; its onFailed
     * only logs.
     */
    enum class UploadingState(private val id: Int) {
        UPLOADING(0),
        SUCCESS(1),
        FAILED(2),
    }

    /**
     * Implemented by the screen. Every call site checks waitMeetingCallback for null first, so
     * events that arrive before setWaitMeetingCallback or after onCleared reach no screen.
     */
    interface WaitMeetingCallback {
        fun close(reason: String, isClosePhoneView: Boolean)
        fun gotoErrorPage(reasonCode: Int)
        fun reloadWaitRoom()
        fun ping()
        fun closeAndShowTipsDialog(title: String, reason: String)
        fun enterMeeting(data: NotificationApproveResult.DataBean?)
        fun goToMeetingFragment(data: NotifyMeetingStart.DataBean)
    }

    /**
     * Set by createWebSocket and read by sendMeetingApplyIfNeed, which runs on the first socket
     * open.
     */
    var isSendApply: Boolean = false
    var applyType: Int = 0
    /**
     * Taken from a successful apply response's enter_apply_record_id, then overwritten by
     * notifyApproveResult when the host approves.
     */
    var enterMeetingApplyId: String? = null
    /**
     * Stored by createWebSocket. Used for getUserList on each socket open and to match the user_id
     * in notifyUserLeave; onCleared sets both to null.
     */
    private var accessCode: String? = null
    private var userId: String? = null
    private var webSocketManager: MeetingWebSocketManager? = null
    private var waitMeetingCallback: WaitMeetingCallback? = null
    private var mWebSocketApiHelper: WebsocketApiHelper? = null
    private var socketCallBack: MeetingSocketCallBack? = null
    /**
     * Filled by the HTTP callbacks and by the wait-count notification; the screen reads them
     * through the add*Listener methods or by observing them directly.
     */
    val joinedMeetingInfo = ProtectedUnPeekLiveData<JoinedMeetingInfo>()
    val getMeetingInfo = ProtectedUnPeekLiveData<GetMeetingInfoResult>()
    val userCount = ProtectedUnPeekLiveData<Int>()

    private val state = ProtectedUnPeekLiveData<UploadingState>()

    private val lock: Lock = ReentrantLock()
    /**
     * Starts true and is set false after the first onSocketOpen. createWebSocket does not reset
     * it, so any later open on this ViewModel, whether a reconnect or a new socket, calls
     * reloadWaitRoom instead of sending the apply.
     */
    private var isFirstSocketOpen = true
    private var meetingDataSourceHelper = MeetingDataSourceHelper()

    /**
     * Bridge mode returns a fixed authority. Otherwise it uses the host of the meeting service
     * URI, plus ":port" when a port other than null or -1 is present; for example, host "h" with
     * port 8443 gives "h:8443". An exception while reading the URI also falls back to the fixed
     * authority.
     */
    private val authority: String
        get() {
            if (CommonApp.isBridge) {
                return "meeting.service.example"
            }
            var port: Int? = null
            var hostTag = ""
            try {
                port = WpsServiceEntry.getService("meeting").toUri()?.getPort()
                // A null host leaves the getter at once through the elvis return, using the fixed
                // authority.
                hostTag =
                    WpsServiceEntry.getService("meeting").toUri()?.getHost() ?: return "meeting.service.example"
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("MeetingEngine-WSSCtrl", "getBaseUrl have exception hostTag = meeting")
                return "meeting.service.example"
            }

            try {
                if (port != null && port != -1) {
                    hostTag += ":" + port
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("MeetingEngine-WSSCtrl", "getBaseUrl have exception hostTag = meeting")
                return hostTag
            }

            return hostTag
        }

    /**
     * Path prefix that goes in front of "/api/v3/meeting". It is empty in bridge mode, when the
     * URI has no path, or when reading the URI throws.
     */
    private val path: String
        get() {
            if (CommonApp.isBridge) {
                return ""
            }
            try {
                return WpsServiceEntry
                    .getService("meeting").toUri()?.getPath() ?: ""
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                LogUtil.e("MeetingEngine-WSSCtrl", "getBaseUrl have exception hostTag = meeting")
            }
            return ""
        }

    /**
     * Only the scheme "http" maps to "ws". Any other value, including "https" or null, gives
     * "wss", as do bridge mode and an exception.
     */
    private val webSocketScheme: String
        get() {
            val scheme: String
            if (CommonApp.isBridge) {
                return "wss"
            }
            var meetingUrlScheme: String? = ""
            try {
                meetingUrlScheme =
                    WpsServiceEntry.getService("meeting").toUri()?.getScheme()
                scheme = if ("http" == meetingUrlScheme) "ws" else "wss"
                android.util.Log.d(
                    "HomeMainWaitViewModel",
                    "getWebSocketScheme | meetingUrlScheme = $meetingUrlScheme   scheme = $scheme"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("HomeMainWaitViewModel", "getWebSocketScheme have exception hostTag = meeting")
                return "wss"
            }

            return scheme
        }

    /**
     * Handles connection lifecycle events for the socket this ViewModel created.
     */
    class MeetingBaseCB(private val viewModel: HomeMainWaitViewModel?) :
        MSBaseCallBackAdapter() {
        override fun onSocketFailure(reason: String) {
            LogUtil.d("HomeMainWaitViewModel", "onSocketFailure() called with: reason = [$reason]")
            if (reason != null) {
                // Only the "ws.connect.timeout" failure closes the room with a tips dialog; any
                // other failure reason is only logged.
                if (TextUtils.equals(reason, "ws.connect.timeout") && viewModel != null && viewModel.waitMeetingCallback != null) {
                    viewModel.waitMeetingCallback!!.closeAndShowTipsDialog(
                        "加入会议",
                        "网络连接超时，关闭等候室"
                    )
                }
            }
        }

        /**
         * The user list is requested on every open, so a reconnect also refreshes it.
         */
        override fun onSocketOpen() {
            LogUtil.d("HomeMainWaitViewModel", "onSocketOpen() called isFirstSocketOpen is " + viewModel?.isFirstSocketOpen)
            val accessCode = viewModel?.accessCode
            val userId = viewModel?.userId
            viewModel?.mWebSocketApiHelper?.getUserList(accessCode, userId)
            // On the first open the apply is sent if isSendApply is set; on every later open the
            // screen reloads the waiting room instead.
            if (viewModel != null && viewModel.isFirstSocketOpen) {
                LogUtil.d("HomeMainWaitViewModel", "onSocketOpen isSendApply=" + viewModel.isSendApply + " applyType=" + viewModel.applyType)
                viewModel?.sendMeetingApplyIfNeed()
            } else {
                viewModel?.waitMeetingCallback?.reloadWaitRoom()
            }
            viewModel?.isFirstSocketOpen = false
        }

        /**
         * Sends gotoErrorPage 65531, or -1 when the reason is "ws.connect.timeout". When no
         * callback is set, the close is only logged.
         */
        override fun onSocketClosed(code: Int, reason: String) {
            var closedReason = 65531
            if (viewModel != null && viewModel.waitMeetingCallback != null) {
                if (TextUtils.equals(reason, "ws.connect.timeout")) {
                    closedReason = -1
                }
                viewModel.waitMeetingCallback!!.gotoErrorPage(closedReason)
            }
            LogUtil.d(
                "HomeMainWaitViewModel",
                "onSocketClosed() called with: code = [$code], reason = [$reason]"
            )
        }
    }

    class MeetingResponseCB(private val viewModel: HomeMainWaitViewModel?) :
        MSResponseCallBackAdapter() {
        /**
         * A nonzero errorCode closes the room and shows the server's errorMsg. A zero errorCode
         * keeps the apply record id for later and shows a success toast.
         */
        override fun onMeetingApply(data: MeetingApplyResponse) {
            LogUtil.i("HomeMainWaitViewModel", "response onMeetingApply data = $data")
            if (data != null) {
                if (data.errorCode != 0) {
                    if (viewModel != null && viewModel.waitMeetingCallback != null) {
                        viewModel.waitMeetingCallback!!.closeAndShowTipsDialog(
                            "加入会议",
                            data.errorMsg
                        )
                    }
                } else {
                    viewModel?.enterMeetingApplyId =
                        data.data?.enter_apply_record_id
                    ToastUtil.showCenterToast("入会申请提交成功")
                }
            }
        }

        /**
         * Each ping response is forwarded to the screen.
         */
        override fun onPing(data: BaseResponseMessage) {
            Log.i("HomeMainWaitViewModel", "response ping")
            if (viewModel?.waitMeetingCallback != null) {
                viewModel.waitMeetingCallback!!.ping()
            }
        }
    }


    class MeetingNotifyCB(private val viewModel: HomeMainWaitViewModel?) :
        MSNotifyCallBackAdapter() {
        /**
         * Acts only when the leaving user_id equals this user's id; a user_id that is not a String
         * becomes "". The reason is parsed with a default of -1. Reasons 10 and 11 close the room
         * and show the server message. Any other reason, including an unparsable one (-1), closes
         * the page through close("CLOSE_PAGE", true).
         */
        override fun notifyUserLeave(data: NotificationCommon) {
            LogUtil.i("HomeMainWaitViewModel", "notifyUserLeave")
            if (data == null) {
                return
            }
            val leaveUid = if (data.map.get("user_id") is String) data.map.get("user_id") as String else ""
            val reason = CommonUtil.parseInt(data.map.get("reason"), -1)
            if (TextUtils.equals(leaveUid, viewModel?.userId)) {
                val message = if (data.map.get("message") is String) data.map.get("message") as String else ""
                LogUtil.d("HomeMainWaitViewModel", "notifyUserLeave | message is " + message)
                when (reason) {
                    10 -> if (viewModel?.waitMeetingCallback != null) {
                        viewModel.waitMeetingCallback!!.closeAndShowTipsDialog(
                            "加入会议",
                            message ?: ""
                        )
                    }
                    11 -> if (viewModel?.waitMeetingCallback != null) {
                        viewModel.waitMeetingCallback!!.closeAndShowTipsDialog("加入会议", message ?: "")
                    }
                    else -> if (viewModel?.waitMeetingCallback != null) viewModel.waitMeetingCallback!!.close("CLOSE_PAGE", true)
                }
            }
        }

        /**
         * Both start notifications lead to goToMeetingFragment. A missing data body is replaced by
         * an empty DataBean, so the screen always gets a non-null argument.
         */
        override fun notifyMeetingStartTrigger(data: NotifyMeetingStart) {
            LogUtil.i("HomeMainWaitViewModel", "notification 会议开始通知")
            if (viewModel?.waitMeetingCallback != null) {
                viewModel.waitMeetingCallback!!.goToMeetingFragment(data?.data ?: NotifyMeetingStart.DataBean())
            }
        }

        override fun notifyMeetingStarting(data: NotifyMeetingStart) {
            LogUtil.i("HomeMainWaitViewModel", "notification 会议开始通知")
            if (viewModel?.waitMeetingCallback != null) {
                viewModel.waitMeetingCallback!!.goToMeetingFragment(data?.data ?: NotifyMeetingStart.DataBean())
            }
        }

        /**
         * The "meeting ended" toast is shown even when no callback is set; the page is closed only
         * when one is.
         */
        override fun notifyMeetingClose(data: BaseNotificationMessage) {
            LogUtil.i("HomeMainWaitViewModel", "notifyMeetingClose")
            ToastUtil.showCenterToast("会议已结束")
            if (viewModel?.waitMeetingCallback != null) {
                viewModel.waitMeetingCallback!!.close("CLOSE_PAGE", true)
            }
        }

        /**
         * Approved with a non-empty record id: the id is stored and enterMeeting is called.
         * Rejected: a fixed rejection dialog is shown. Approved with an empty id, or a null body:
         * nothing happens.
         */
        override fun notifyApproveResult(data: NotificationApproveResult) {
            LogUtil.d(
                "HomeMainWaitViewModel",
                "notifyApproveResult data is " + data?.data?.approve_flag + "  applyId is  " + data?.data?.enter_apply_record_id
            )
            if (data != null
                && data.data != null
                && data.data.approve_flag
                && !TextUtils.isEmpty(data.data.enter_apply_record_id)
            ) {
                viewModel?.enterMeetingApplyId = data.data.enter_apply_record_id
                if (viewModel?.waitMeetingCallback != null) {
                    viewModel.waitMeetingCallback!!.enterMeeting(data.data)
                }
            } else if (data != null
                && data.data != null && !data.data.approve_flag
            ) {
                if (viewModel?.waitMeetingCallback != null) {
                    viewModel.waitMeetingCallback!!.closeAndShowTipsDialog("加入会议", "主持人已拒绝您加入会议")
                }
            }
        }

        /**
         * A null payload or body is ignored; otherwise the count goes to userCount.
         */
        override fun notifyEnterWaitCount(data: NotificationWaitCount) {
            LogUtil.i("HomeMainWaitViewModel", "notification 等候室更新等候人数.")
            if (data == null || data.data == null) {
                return
            }

            viewModel?.updateWaitUserUpdate(data.data)
        }

    }

    /**
     * Bundles the three handlers for one socket. Each getter returns the same instance created in
     * init, so the socket manager always dispatches to one stable set bound to this ViewModel.
     */
    class MeetingSocketCallBack(viewModel: HomeMainWaitViewModel?) :
        MeetingSocketCallBackAdapter() {
        var meetingBaseCB: MeetingBaseCB
        var meetingResponseCB: MeetingResponseCB
        var meetingNotifyCB: MeetingNotifyCB

        init {
            meetingResponseCB = MeetingResponseCB(viewModel)
            meetingNotifyCB = MeetingNotifyCB(viewModel)
            meetingBaseCB = MeetingBaseCB(viewModel)
        }

        override fun getMSBaseCallBack(): MSBaseCallBackAdapter {
            return meetingBaseCB
        }

        override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter {
            return meetingNotifyCB
        }

        override fun getMSResponseCallBack(): MSResponseCallBackAdapter {
            return meetingResponseCB
        }
    }

    fun createWebSocket(accessCode: String?, uid: String?, bs: String?, bsig: String?, deviceId: String?, isSendApply: Boolean, applyType: Int) {
        this.userId = uid
        this.accessCode = accessCode
        this.isSendApply = isSendApply
        this.applyType = applyType
        val builder = URIBuilder.create()
            .scheme(webSocketScheme)
            .encodedAuthority(authority)
            .path("$path/api/v3/meeting")
            .appendEncodedPath(accessCode)
            .appendQueryParameter("user_id", uid)
            .appendQueryParameter(
                "uuid", deviceId
            )
            .appendQueryParameter(
                "kmt_channel",
                ChannelUtil.getChannelToSDK().channel
            )
            .appendQueryParameter("server_repo", ApiServer.getInstance().getServerRepo())
            .appendQueryParameter("server_branch", ApiServer.getInstance().getServerBranch())
            .appendQueryParameter("supports", ApiSupportUtil.instance.getSupportCode().toString())
        // Only bridge mode adds bs and bsig; a null value is sent as an empty string.
        if (CommonApp.isBridge) {
            builder.appendQueryParameter("bs", bs?:"")
            builder.appendQueryParameter("bsig", bsig?:"")
        }
        val url = builder.build()
        Log.d("HomeMainWaitViewModel", "createWebSocket url = $url")
        createWebSocket(url.toString())
    }

    /**
     * The old socket is closed first, so a repeated call never leaves two sockets sending events
     * into this ViewModel. A new callback bundle and a new helper are made for the new manager,
     * and the helper is what the open handler, sendMeetingApplyIfNeed and sendLeaveMeetingMessage
     * use.
     */
    fun createWebSocket(url: String) {
        closeWebSocket()
        val socketOptions = SocketInitParams()
        socketOptions.tagSuffix = "WaitRoom"
        webSocketManager = MeetingWebSocketManager(socketOptions)
        socketCallBack = MeetingSocketCallBack(this)
        webSocketManager!!.createWebSocket(url, socketCallBack!!)
        mWebSocketApiHelper = WebsocketApiHelper(webSocketManager)
    }

    /**
     * Nulling the helper turns later sendMeetingApplyIfNeed and sendLeaveMeetingMessage calls into
     * no-ops until createWebSocket runs again.
     */
    public fun closeWebSocket() {
        if (webSocketManager != null) {
            webSocketManager!!.closeWebSocket(true)
            mWebSocketApiHelper = null
        }
        webSocketManager = null
    }

    /**
     * Does nothing when no apply was requested or when no socket helper exists.
     */
    public fun sendMeetingApplyIfNeed() {
        if (isSendApply) {
            if (mWebSocketApiHelper != null) {
                mWebSocketApiHelper!!.requestEnterApply(applyType)
            }
        }
    }

    public fun setWaitMeetingCallback(waitMeetingCallback: WaitMeetingCallback) {
        this.waitMeetingCallback = waitMeetingCallback
    }

    /**
     * postValue can be called from the socket callback thread; LiveData delivers the value to
     * observers on the main thread.
     */
    private fun updateWaitUserUpdate(data: NotificationWaitCount.DataBean) {
        this.userCount.postValue(data.count)
    }

    /**
     * Drops the ids and closes the socket before clearing the callback and the callback bundle. It
     * then cancels HTTP requests tagged "toJoinMeeting" and those tagged with this ViewModel,
     * which is the tag getMeetingInfo passes.
     */
    public override fun onCleared() {
        accessCode = null
        userId = null
        closeWebSocket()
        waitMeetingCallback = null
        socketCallBack = null
        MeetingCommonHttpManager.getInstance().cancelTag("toJoinMeeting")
        MeetingCommonHttpManager.getInstance().cancelTag(this)
    }

    /**
     * Joins with multi-device support and device prompting switched on. A success with a null body
     * posts nothing; a failure passes the server errorCode to gotoErrorPage.
     */
    fun joinMeeting(accessCode: String?, deviceID: String?) {
        val params =
            JoinMeetingParams().setAccessCode(accessCode).setDeviceID(deviceID).setDeviceName(
                DeviceUtil.getDeviceName()
            )
                .setSupportMultiDevice(true).setShouldDevicePrompt(true)
        MeetingApiServer.toJoinMeeting(params,
            true,
            object : HttpCallback<JoinedMeetingInfo?>() {
                override fun onSucceed(what: Int, response: JoinedMeetingInfo?) {
                    if (response != null) {
                        joinedMeetingInfo.postValue(response)
                        LogUtil.d(
                            "HomeMainWaitViewModel",
                            "join meeting onSuccess() uid is " + response + ".userId"
                        )
                    }
                }

                override fun onFailed(what: Int, errorCode: Int, errorMsg: String?) {
                    LogUtil.e("HomeMainWaitViewModel", "joinMeeting onError:$errorMsg")
                    // 错误码回调
                    if (waitMeetingCallback != null) {
                        waitMeetingCallback!!.gotoErrorPage((errorCode))
                    }
                }
            })
    }

    /**
     * This is a no-op when no socket helper exists.
     */
    fun sendLeaveMeetingMessage() {
        LogUtil.i("HomeMainWaitViewModel", "sendLeaveMeetingMessage")
        if (mWebSocketApiHelper != null) {
            mWebSocketApiHelper!!.sendUserLeave()
        }
    }

    fun addJoinedMeetingInfoListener(owner: LifecycleOwner, observer: Observer<JoinedMeetingInfo>) {
        joinedMeetingInfo.observe(owner, observer)
    }

    fun addMeetingInfoResultListener(
        owner: LifecycleOwner,
        observer: Observer<GetMeetingInfoResult>
    ) {
        getMeetingInfo.observe(owner, observer)
    }

    /**
     * The request is tagged with this ViewModel, so onCleared cancels it. When the response has no
     * booking, one is built from the response: access code, the creator name plus a fixed suffix
     * as the theme, start_time as the start, -1 as the end, and not whole-day. The response is
     * then posted.
     */
    fun getMeetingInfo(accessCode: String) {
        state.postValue(UploadingState.UPLOADING)
        ApiServer.getInstance().getMeetingInfo(accessCode, true,
            object : HttpCallback<GetMeetingInfoResult?>() {
                override fun onSucceed(what: Int, response: GetMeetingInfoResult?) {
                    state.postValue(UploadingState.SUCCESS)
                    if (response != null) {
                        if (response.booking == null) {
                            LogUtil.i("BaseWaitingRoomFragment", "meetingInfo booking is null:")
                            val booking: GetMeetingInfoResult.Booking = GetMeetingInfoResult.Booking()
                            response.booking = booking
                            booking.access_code = accessCode
                            booking.meeting_theme = response.creator?.getName() + "的会议"
                            booking.meeting_start_at = response.start_time.toLong()
                            booking.meeting_end_at = -1
                            booking.isWholeDay = false
                            LogUtil.i(
                                "HomeMainWaitViewModel",
                                "meetingInfo booking new : " + response.booking.toString()
                            )
                        }
                        getMeetingInfo.postValue(response)
                    }
                }

                override fun onFailed(what: Int, errorCode: Int, errorMsg: String?) {
                    LogUtil.e("HomeMainWaitViewModel", "getMeetingDataBase: $errorMsg")
                }
            }, this)
    }

    /**
     * Lets the caller push an already loaded result to the same observers without making a
     * request.
     */
    fun postMeetingInfoResult(getMeetingInfoResult: GetMeetingInfoResult) {
        getMeetingInfo.postValue(getMeetingInfoResult)
    }

    /**
     * Observers receive the UPLOADING and SUCCESS states posted by getMeetingInfo.
     */
    fun addStateListener(owner: LifecycleOwner, observer: Observer<UploadingState>) {
        state.observe(owner, observer);
    }
}
