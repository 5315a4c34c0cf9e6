/*
 * Fans each raw socket event out to a list of listeners by calling the base callback each listener
 * exposes.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

/**
 * mCallBacks is a mutable var, so the listener set can be replaced. A null list makes every event
 * a no-op, and null entries or entries with no base callback are skipped.
 */
abstract class MSBaseCallBackAdapter(
    var mCallBacks: List<MeetingSocketCallBackAdapter?>? = null
) : IMSBaseCallBack {

    /**
     * Calls listeners in list order; an exception thrown by one stops delivery to those after it.
     */
    override fun onSocketOpen() {
        mCallBacks?.forEach {
            it?.getMSBaseCallBack()?.onSocketOpen()
        }
    }

    override fun onSocketClosed(code: Int, reason: String) {
        mCallBacks?.forEach {
            it?.getMSBaseCallBack()?.onSocketClosed(code,reason)
        }
    }

    override fun onSocketFailure(reason: String) {
        mCallBacks?.forEach {
            it?.getMSBaseCallBack()?.onSocketFailure(reason)
        }
    }

    /**
     * Passes the text on as received; no parsing happens here.
     */
    override fun onSocketMessage(text: String) {
        mCallBacks?.forEach {
            it?.getMSBaseCallBack()?.onSocketMessage(text)
        }
    }
}
