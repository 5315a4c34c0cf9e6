/*
 * Parses a common socket message only far enough to read its command. It then hands the envelope
 * and the raw text to the manager's common callback on the UI thread, where onDefault parses the
 * command-specific body.
 */
package cn.norvavio.yun.meeting.common.net.socket.parse

import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil
import com.google.gson.Gson

/**
 * des 会议socket commond 数据处理处理器
 *
 */
open class MeetingSocketCommonDP(private val webSocketManager: MeetingWebSocketManager) {

    companion object

    private val TAG: String = "MeetingSocket" + webSocketManager.tagSuffix + "DP-Common"
    val gson = Gson()

    fun parse(msg: String) {
        try {
            val messageBase = gson.fromJson(msg, BaseResponseMessage::class.java)
            LogUtil.d(TAG, "process() called with: message command = ${messageBase?.command}")
            // The try covers only parsing and posting; exceptions thrown inside the Runnable
            // happen later on the UI thread, outside it.
            ThreadManager.getInstance().runOnUi(Runnable {
                webSocketManager.callbackDelegate.getMSCommonCallBack()?.onDefault(messageBase, msg)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
