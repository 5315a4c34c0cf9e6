/*
 * Gives each listener up to five category callbacks, each nullable, so a dispatcher can skip any
 * category the listener does not handle.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

interface IMSCallBack {
    /**
     * MSBaseCallBackAdapter calls this on every listener it holds for each socket event and skips
     * a null result.
     */
    fun getMSBaseCallBack(): MSBaseCallBackAdapter?

    fun getMSCommonCallBack(): MSBaseCommonCallbackAdapter?

    fun getMSRequestCallBack(): MSRequestCallBackAdapter?

    fun getMSResponseCallBack(): MSResponseCallBackAdapter?

    fun getMSNotifyCallBack(): MSNotifyCallBackAdapter?

}
