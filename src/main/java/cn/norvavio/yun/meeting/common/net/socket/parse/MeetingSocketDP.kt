/*
 * Serves as the entry point for raw socket text. Each message is moved onto a dedicated background
 * thread, its type field is read, and the full text goes to the request, response, notification or
 * common parser. Each of those parses the text again into its own type and posts the result
 * onward. Because one Looper handles all messages, they are parsed one at a time in the order they
 * arrive.
 */
package cn.norvavio.yun.meeting.common.net.socket.parse

import android.os.Handler
import android.os.HandlerThread
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import cn.norvavio.yun.meetingbase.bean.websocket.BaseMessage
import cn.norvavio.yun.meetingbase.util.LogUtil
import com.google.gson.Gson

/**
 * des 会议socket 数据处理处理器
 *
 */
open class MeetingSocketDP(val webSocketManager: MeetingWebSocketManager) {

    companion object

    val gson = Gson()

    internal val meetingRequestDP = MeetingSocketRequestDP(webSocketManager)
    internal val meetingResponseDP = MeetingSocketResponseDP(webSocketManager)
    internal val meetingNotifyDP = MeetingSocketNotifyDP(webSocketManager)
    internal val meetingCommonDP = MeetingSocketCommonDP(webSocketManager)
    internal val TAG: String = "MeetingSocket" + webSocketManager.tagSuffix + "DP"

    private val dataDpHandlerThread = HandlerThread("socket-dp-thread")
    private var dataDpHandler: Handler? = null

    /**
     * Each instance starts its own HandlerThread here. looper blocks until the thread's loop is
     * ready and returns null only if the thread is no longer alive. In that case dataDpHandler
     * stays null and process drops every message.
     */
    init {
        dataDpHandlerThread.start()
        dataDpHandlerThread.looper?.let {
            dataDpHandler = Handler(it)
        }
    }

    fun process(msg: String?) {
        LogUtil.d(TAG, "process() called")
        msg?.let { text ->
            dataDpHandler?.post {
                try {
                    val message = gson.fromJson(text, BaseMessage::class.java)
                    LogUtil.d(TAG, "process() called message type is ${message?.type}")
                    // A null message, a missing type or an unknown type is ignored, and a Gson
                    // parse error is logged and the message dropped.
                    message?.type?.let {
                        when (it) {
                            "request" -> { //客户端请求
                                meetingRequestDP.parse(text)
                            }
                            "response" -> {
                                meetingResponseDP.parse(text)
                            }
                            "notification" -> {
                                meetingNotifyDP.parse(text)
                            }
                            "common" -> {
                                meetingCommonDP.parse(text)
                            }
                            else -> {
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.e(TAG, "Socket data handler have exception is ${e.message}")
                    e.printStackTrace()
                }
            }
        }
    }

}
