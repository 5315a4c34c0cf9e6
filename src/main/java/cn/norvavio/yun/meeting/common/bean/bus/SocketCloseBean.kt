package cn.norvavio.yun.meeting.common.bean.bus

/**
 * describe: 关闭socket时的参数
 */
data class SocketCloseBean(
    /*是否清除callback*/
    var isClearCallBack: Boolean = true,
    /*是否立即关闭*/
    var isCloseNow: Boolean = false
)
