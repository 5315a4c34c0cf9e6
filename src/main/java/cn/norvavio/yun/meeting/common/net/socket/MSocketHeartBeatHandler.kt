package cn.norvavio.yun.meeting.common.net.socket

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import cn.norvavio.yun.meetingbase.util.LogUtil
import com.google.gson.JsonObject

/**
 * Sends the ping command of the manager's SocketInitParams every [INTERVAL] ms while the socket is
 * open; when nothing has arrived for [TIMEOUT] ms the connection counts as dead and is reconnected.
 */
class MSocketHeartBeatHandler(private val manager: MeetingWebSocketManager) :
    Handler(Looper.getMainLooper()) {

    companion object {
        const val INTERVAL = 10_000L
        const val TIMEOUT = 3 * INTERVAL
    }

    private val TAG = "MeetingSocket${manager.tagSuffix}HB"
    private var lastReceived = 0L
    private val beat = object : Runnable {
        override fun run() {
            if (SystemClock.uptimeMillis() - lastReceived >= TIMEOUT) {
                LogUtil.w(TAG, "no frame for ${TIMEOUT}ms, reconnect")
                stop()
                manager.reconnect()
                return
            }
            val ping = JsonObject()
            ping.addProperty("type", "request")
            ping.addProperty("command", manager.initParams.pingCommand)
            manager.proxy.sendWebSocketMessage(ping.toString())
            postDelayed(this, INTERVAL)
        }
    }

    fun start() {
        stop()
        lastReceived = SystemClock.uptimeMillis()
        postDelayed(beat, INTERVAL)
    }

    fun stop() {
        removeCallbacks(beat)
    }

    /** Any frame from the server proves the connection alive. */
    fun onReceived() {
        lastReceived = SystemClock.uptimeMillis()
    }
}
