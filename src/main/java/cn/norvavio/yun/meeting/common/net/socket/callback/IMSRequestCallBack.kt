/*
 * Declares the single hook for outgoing request commands, typed RequestCommonCommand<Any> so a
 * command with any payload can pass through.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

import cn.norvavio.yun.meeting.common.bean.server.request.RequestCommonCommand

/**
 * @Description : Request类消息
 */
interface IMSRequestCallBack {
    fun onRequestBase(data: RequestCommonCommand<Any>)//（发送消息）
}
