package cn.norvavio.yun.meeting.common.net.socket.parse

import cn.norvavio.yun.meeting.common.bean.server.request.RequestCommonCommand
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil
import com.google.gson.Gson

/**
 * des 会议socket 请求命令数据处理处理器
 *
 */
open class MeetingSocketRequestDP(private val webSocketManager: MeetingWebSocketManager) {

    companion object

    private val TAG = "MeetingSocket" + webSocketManager.tagSuffix + "DP-Request"
    val gson = Gson()

    fun parse(msg: String) {
        // The class is parsed without its type argument; the cast only lets callbacks take it as
        // RequestCommonCommand<Any>. Any exception is logged and the message is skipped.
        try {
            (gson.fromJson(msg, RequestCommonCommand::class.java) as RequestCommonCommand<Any>).let { requestBase ->
                LogUtil.d(TAG, "parse() called with: message command is = ${requestBase.command}")
                ThreadManager.getInstance().runOnUi(Runnable {
                    // The request is dropped when there is no delegate or no request callback.
                    webSocketManager.callbackDelegate?.run {
                        getMSRequestCallBack()?.run {
                            onRequestBase(requestBase)
                        }
                    }
                })
            }

        } catch (e: Exception) {
            LogUtil.d(TAG, "parse() failed: ${e.javaClass.name}: ${e.message}")
        }

    }

}
