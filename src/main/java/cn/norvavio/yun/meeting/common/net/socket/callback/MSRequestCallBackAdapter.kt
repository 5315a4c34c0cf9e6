/*
 * Forwards generic request commands to each child's request callback, skipping null children and
 * null request callbacks.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

import cn.norvavio.yun.meeting.common.bean.server.request.RequestCommonCommand

abstract class MSRequestCallBackAdapter(
    var mCallBacks: List<MeetingSocketCallBackAdapter?>? = null
) :
    IMSRequestCallBack {

    override fun onRequestBase(data: RequestCommonCommand<Any>) {
        mCallBacks?.forEach {
            it?.getMSRequestCallBack()?.onRequestBase(data)
        }
    }
}
