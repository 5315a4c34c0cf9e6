/*
 * Gives every IMSCallBack getter a default of null, so a subclass overrides only the callback
 * kinds it handles, and the dispatchers, which null-check each getter, skip the rest.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

/**
 * 所有消息通知相关Socket回调及多层转发回调适配器
 *
 */
abstract class MeetingSocketCallBackAdapter : IMSCallBack {

    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter? {
        return null
    }

    override fun getMSRequestCallBack(): MSRequestCallBackAdapter? {
        return null
    }

    override fun getMSCommonCallBack(): MSBaseCommonCallbackAdapter? {
        return null
    }

    override fun getMSBaseCallBack(): MSBaseCallBackAdapter? {
        return null
    }

    override fun getMSResponseCallBack(): MSResponseCallBackAdapter? {
        return null
    }
}
