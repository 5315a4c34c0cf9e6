/*
 * Bridges an OkHttp WebSocketListener and the meeting socket API by turning every public call
 * (create, close, force close, reconnect) and every library callback (open, message, closing,
 * closed, failure) into a numbered Message on a main-looper Handler whose callback is
 * MeetingSocketEventHandler. Library callbacks from any socket other than proxy.webSocket are
 * dropped, so a replaced connection cannot feed events into the current one. Listeners collected
 * in callBacks are reached through five adapter delegates, which callbackDelegate groups for the
 * rest of the socket code. createWebSocket resets state inside a block posted to
 * MeetingRequestQueue before it queues the open message.
 */
package cn.norvavio.yun.meeting.common.net.socket

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import cn.norvavio.yun.meeting.common.bean.bus.SocketCloseBean
import cn.norvavio.yun.meeting.common.bean.bus.SocketCreateBean
import cn.norvavio.yun.meeting.common.net.MeetingRequestQueue
import cn.norvavio.yun.meeting.common.net.socket.callback.MSBaseCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSBaseCommonCallbackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSCommonCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSRequestCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSTVCommonCallbackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingWebSocketProxy
import cn.norvavio.yun.meeting.common.net.socket.parse.MeetingSocketDP
import cn.norvavio.yun.meetingbase.util.LogUtil

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * A null socketInitParams falls back to a default SocketInitParams, so initParams is never null.
 */
class MeetingWebSocketManager @JvmOverloads constructor(
    socketInitParams: SocketInitParams? = null
) : WebSocketListener(), IMeetingWebSocket {

    companion object {
        /**
         * 1000 is the normal-closure status code defined by the WebSocket protocol.
         */
        const val NORMAL_CLOSURE_STATUS: Int = 1000
        const val NORMAL_CLOSURE_REASON: String = "GoodBye"
        const val WEBSOCKET_DEFAULT_TAG = "MeetingWebSocket"
    }


    /**
     * resetData sets this to false, and isConnected returns it as stored.
     */
    var isConnect: Boolean = false
    var url: String? = null
    var initParams: SocketInitParams =
        socketInitParams ?: SocketInitParams()
    /**
     * Computed once at construction, for example tagSuffix "tv" gives "-tv-" and a TAG of
     * "MeetingSocket-tv-Manager", while an empty suffix gives "MeetingSocketManager".
     */
    val tagSuffix = if (TextUtils.isEmpty(initParams.tagSuffix)) "" else "-${initParams.tagSuffix}-"
    private val TAG = "MeetingSocket${tagSuffix}Manager"

    /**
     * Every delegate below is built with this same list, so callbacks added by addCallback or
     * createWebSocket reach all of them, and nothing checks for duplicates.
     */
    val callBacks: MutableList<MeetingSocketCallBackAdapter> = mutableListOf()

    //没条件过滤的回调分发
    private val callBackBackDelegate =
        object : MSBaseCallBackAdapter(callBacks) {}

    //请求信息回调
    private val callBackRequestDelegate = object : MSRequestCallBackAdapter(callBacks) {}

    //响应信息回调
    private val callBackResponseDelegate = object : MSResponseCallBackAdapter(callBacks) {}

    //通知信息回调
    private val callBackNotifyDelegate = object : MSNotifyCallBackAdapter(callBacks) {}

    //其他信息回调
    private val callBackCommonDelegate = if (initParams.isTV) {
        // The TV or phone variant is picked once from initParams.isTV, so assigning a new
        // initParams later does not switch it.
        object : MSTVCommonCallbackAdapter(callBacks) {}
    } else {
        object : MSCommonCallBackAdapter(callBacks) {}
    }

    /**
     * Each getter returns the same delegate instance on every call, so callers share one set of
     * delegates per manager.
     */
    var callbackDelegate: MeetingSocketCallBackAdapter =
        object : MeetingSocketCallBackAdapter() {
            override fun getMSBaseCallBack(): MSBaseCallBackAdapter {
                return callBackBackDelegate
            }

            override fun getMSCommonCallBack(): MSBaseCommonCallbackAdapter {
                return callBackCommonDelegate
            }

            override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter {
                return callBackNotifyDelegate
            }

            override fun getMSRequestCallBack(): MSRequestCallBackAdapter {
                return callBackRequestDelegate
            }

            override fun getMSResponseCallBack(): MSResponseCallBackAdapter {
                return callBackResponseDelegate
            }
        }

    //library websocket的代理对象
    var proxy: MeetingWebSocketProxy =
        MeetingWebSocketProxy(this)
    private val socketEventHandler = MeetingSocketEventHandler(this)
    /**
     * OkHttp callbacks run off the main thread, so routing them through this main-looper Handler
     * runs all socket events in order on one thread; the codes are 1 open, 2 close, 3 force close,
     * 4 opened, 5 reconnect, 6 reconnect now, 8 failure, 9 message, 10 closing and 11 closed.
     */
    val socketHandler: Handler = Handler(
        Looper.getMainLooper(),
        socketEventHandler
    )

    val heartBeatHandler = MSocketHeartBeatHandler(this)
    val dataParse = MeetingSocketDP(this)

    /**
     * Called before each new connection is queued.
     */
    private fun resetData() {
        LogUtil.d(TAG, "resetData() called")
        isConnect = false
        url = ""
        // A null token removes every pending message, so close, reconnect or incoming-message
        // events queued earlier are discarded.
        socketHandler?.removeCallbacksAndMessages(null)
        socketEventHandler.resetData()
    }

    fun addCallback(meetingSocketCallBack: MeetingSocketCallBackAdapter) {
        callBacks?.add(meetingSocketCallBack)
    }

    override fun closeWebSocket(clearCallback: Boolean) {
        LogUtil.d(TAG, "closeWebSocket() called with: clearCallback = $clearCallback")
        // Code 2 carries clearCallback in a SocketCloseBean so the handler can decide whether to
        // drop the registered listeners.
        val message = socketHandler.obtainMessage()
        //关闭
        message.what = 2
        message.obj = SocketCloseBean(clearCallback)
        socketHandler.sendMessage(message)
    }

    override fun createWebSocket(url: String, cb: MeetingSocketCallBackAdapter?) {
        LogUtil.d(
            TAG,
            "createWebSocket() called with: url = $url" +
                    "  socketInitParams = $initParams"
        )
        // The connect work runs as a block handed to MeetingRequestQueue together with the url,
        // not inline in this call.
        MeetingRequestQueue.getInstance().post(url) {
            LogUtil.d(
                TAG,
                "real createWebSocket() called with: url = $url" +
                        "  socketInitParams = $initParams"
            )
            // The reset comes before the empty check, so createWebSocket("") still clears the
            // flag, the url and the pending messages, but it adds no callback and opens nothing.
            resetData()
            if (TextUtils.isEmpty(url)) {
                //不打开空的地址
                return@post
            }
            // cb is added to the shared list and is also passed along in the SocketCreateBean.
            if (cb != null) {
                callBacks.add(cb)
            }
            this@MeetingWebSocketManager.url = url
            val message = socketHandler.obtainMessage()
            //打开
            message.what = 1
            message.obj = SocketCreateBean(url, cb)
            socketHandler.sendMessage(message)
        }
    }

    override fun forceCloseWebSocket() {
        LogUtil.d(TAG, "forceCloseWebSocket() called")
        // Code 3 carries no payload.
        val message = socketHandler.obtainMessage()
        //强制关闭
        message.what = 3
        socketHandler.sendMessage(message)
    }

    override fun isActive(): Boolean {
        LogUtil.d(TAG, "isConnected() called isActive=${socketEventHandler.isActive}")
        // This state comes from socketEventHandler, not from isConnect, so isActive and
        // isConnected can disagree.
        return socketEventHandler.isActive
    }

    override fun isConnected(): Boolean {
        LogUtil.d(TAG, "isConnected() called isConnected=${isConnect}")
        return isConnect
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        LogUtil.d(
            TAG,
            "onClosed()" +
                    " called with: webSocket = $webSocket, code = $code, reason = $reason"
        )
        //只处理当前socket的回调
        if (webSocket != proxy.webSocket) {
            return
        }
        // Code 11 puts the close code in arg1 and the reason in obj, for example 1000 and
        // "GoodBye" after a normal close.
        val message = socketHandler.obtainMessage()
        //已关闭
        message.what = 11
        message.arg1 = code
        message.obj = reason
        socketHandler.sendMessage(message)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        LogUtil.d(
            TAG,
            "onClosing() called with: webSocket = $webSocket, code = $code, reason = $reason"
        )
        //只处理当前socket的回调
        if (webSocket != proxy.webSocket) {
            return
        }
        // Code 10 uses the same arg1 and obj layout as the closed event.
        val message = socketHandler.obtainMessage()
        //正在关闭
        message.what = 10
        message.arg1 = code
        message.obj = reason
        socketHandler.sendMessage(message)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        LogUtil.d(TAG, "onFailure msg is $t code is ${response?.code}")
        //只处理当前socket的回调
        if (webSocket != proxy.webSocket) {
            return
        }
        // Only the throwable's message is forwarded, which can be null, and the Response is not
        // passed on.
        val message = socketHandler.obtainMessage()
        //失败
        message.what = 8
        message.obj = t.message
        socketHandler.sendMessage(message)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        LogUtil.d(TAG, "socket source data is $text")
        //只处理当前socket的回调
        if (webSocket != proxy.webSocket) {
            return
        }

        val message = socketHandler.obtainMessage()
        //收到消息
        message.what = 9
        // The raw frame text is queued as it arrived.
        message.obj = text
        socketHandler.sendMessage(message)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        LogUtil.d(TAG, "onOpen()")
        // This is the same stale-socket filter as in the other callbacks, with the operands
        // reversed.
        if (proxy.webSocket != webSocket) {
            return
        }
        val message = socketHandler.obtainMessage()
        //已打开
        message.what = 4
        socketHandler.sendMessage(message)
    }

    override fun reconnect() {
        LogUtil.d(TAG, "reconnect() called")
        // Code 5 is the ordinary reconnect, and reconnectRightNow uses code 6 to ask for an
        // immediate one.
        val message = socketHandler.obtainMessage()
        //重连
        message.what = 5
        socketHandler.sendMessage(message)
    }

    override fun reconnectRightNow() {
        LogUtil.d(TAG, "reconnectRightNow() called")
        val message = socketHandler.obtainMessage()
        //立即重连
        message.what = 6
        socketHandler.sendMessage(message)
    }

    override fun sendWebSocketMessage(text: String): Boolean {
        LogUtil.d(TAG, "sendWebSocketMessage() called with: text = $text")
        val sendWebSocketMessage = proxy.sendWebSocketMessage(text)
        // A failed send queues a reconnect, but the caller still gets false for this message.
        if (!sendWebSocketMessage) {
            reconnect()
        }
        return sendWebSocketMessage
    }
}
