/*
 * Main-thread state machine for the manager's socket. isActive records that a connection is
 * wanted, and retryCount drives the backoff. lost() updates manager.isConnect, the heartbeat and
 * the proxy socket together. Opening (1) sets isActive. Closing (2, 3) clears it and cancels
 * pending reconnects, so a later reconnect message is ignored.
 */
package cn.norvavio.yun.meeting.common.net.socket

import android.os.Handler
import android.os.Message
import cn.norvavio.yun.meeting.common.bean.bus.SocketCloseBean
import cn.norvavio.yun.meeting.common.bean.bus.SocketCreateBean
import cn.norvavio.yun.meetingbase.util.LogUtil

/**
 * Runs the manager's socket messages on the main thread (what: 1 open, 2 close, 3 force close,
 * 4 opened, 5 reconnect, 6 reconnect now, 8 failure, 9 message, 10 closing, 11 closed). While the
 * socket is wanted (isActive) a lost connection is reopened after a growing delay.
 */
class MeetingSocketEventHandler(private val manager: MeetingWebSocketManager) : Handler.Callback {

    companion object {
        const val RECONNECT_BASE_DELAY = 1000L
        const val RECONNECT_MAX_DELAY = 30_000L
    }

    private val TAG = "MeetingSocket${manager.tagSuffix}EH"

    /**
     * True from an open until a close; reconnect messages 5 and 6 act only while it holds.
     */
    var isActive: Boolean = false
        private set
    private var retryCount = 0

    fun resetData() {
        isActive = false
        retryCount = 0
    }

    override fun handleMessage(msg: Message): Boolean {
        LogUtil.d(TAG, "handleMessage() what = ${msg.what}")
        when (msg.what) {
            1 -> open((msg.obj as? SocketCreateBean)?.url ?: manager.url)
            2 -> {
                shutDown()
                // A null or non-SocketCloseBean obj also clears the callbacks. Only a bean with
                // isClearCallBack false keeps them.
                if ((msg.obj as? SocketCloseBean)?.isClearCallBack != false) {
                    manager.callBacks.clear()
                }
            }
            3 -> shutDown()
            4 -> {
                manager.isConnect = true
                // A successful open resets the backoff to its base delay.
                retryCount = 0
                manager.heartBeatHandler.start()
                manager.callbackDelegate.getMSBaseCallBack()?.onSocketOpen()
            }
            // A pending 6 means a reconnect is already scheduled, so repeated failures don't stack
            // further delays.
            5 -> if (isActive && !manager.socketHandler.hasMessages(6)) {
                lost()
                // The delay doubles with each retry from 1000 ms: retries 0 to 4 give 1, 2, 4, 8
                // and 16 s. From retry 5 the shift stays at 5, which gives 32 s, capped to 30 s.
                val delay = (RECONNECT_BASE_DELAY shl retryCount.coerceAtMost(5)).coerceAtMost(RECONNECT_MAX_DELAY)
                retryCount++
                manager.socketHandler.sendEmptyMessageDelayed(6, delay)
            }
            6 -> if (isActive) {
                manager.socketHandler.removeMessages(6)
                lost()
                open(manager.url)
            }
            8 -> {
                lost()
                manager.callbackDelegate.getMSBaseCallBack()?.onSocketFailure(msg.obj as? String ?: "")
                manager.reconnect()
            }
            9 -> {
                // A non-string message is dropped without counting as a received frame for the
                // heartbeat.
                val text = msg.obj as? String ?: return true
                manager.heartBeatHandler.onReceived()
                manager.callbackDelegate.getMSBaseCallBack()?.onSocketMessage(text)
                manager.dataParse.process(text)
            }
            10, 11 -> {
                // The server closed: answer its close frame, then come back while still wanted.
                lost()
                manager.callbackDelegate.getMSBaseCallBack()?.onSocketClosed(msg.arg1, msg.obj as? String ?: "")
                manager.reconnect()
            }
        }
        return true
    }

    private fun open(url: String?) {
        if (url.isNullOrEmpty()) return
        isActive = true
        manager.proxy.createWebSocket(url)
    }

    private fun lost() {
        manager.isConnect = false
        manager.heartBeatHandler.stop()
        manager.proxy.closeWebSocket(MeetingWebSocketManager.NORMAL_CLOSURE_STATUS, MeetingWebSocketManager.NORMAL_CLOSURE_REASON)
    }

    private fun shutDown() {
        isActive = false
        manager.socketHandler.removeMessages(5)
        manager.socketHandler.removeMessages(6)
        lost()
    }
}
