package cn.norvavio.yun.meeting.common.net.socket.callback

/** Property form of the per-family getters, as the fan-out adapters read them. */
val MeetingSocketCallBackAdapter.msNotifyCallBack: MSNotifyCallBackAdapter?
    get() = getMSNotifyCallBack()

val MeetingSocketCallBackAdapter.msResponseCallBack: MSResponseCallBackAdapter?
    get() = getMSResponseCallBack()
