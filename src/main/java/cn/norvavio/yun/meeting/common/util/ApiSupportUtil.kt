/*
 * Keeps a mutable list of capability bit flags, ORs them into one integer mask, and appends that
 * mask to URLs as a supports query parameter. addSupportCode and removeSupportCode change the list
 * that later calls to getSupportCode and addSupportParameter read, so a URL carries whatever codes
 * were present when it was built. instance gives one lazily created shared object.
 */
package cn.norvavio.yun.meeting.common.util

import cn.norvavio.yun.meetingbase.util.LogUtil

/**
 * @Description 客户端标记能力；
 */
open class ApiSupportUtil {
    /**
     * Starts with multi-device login and join permission, so the default mask is 1 or 2 = 3.
     */
    private val supportCodeList = arrayListOf(SUPPORT_FUNCTION_MULTI_DEVICE, SUPPORT_FUNCTION_JOIN_PERMISSION)

    private fun supportFunction():Int{
        LogUtil.d(TAG, "supportFunction: $supportCodeList")
        // The defined codes are distinct powers of two, so OR-ing them sets one bit each, e.g.
        // 1|2|8 = 11. An empty list gives 0, and a duplicate code leaves the mask unchanged.
        var result = 0
        for (i in supportCodeList) {
            result = result.or(i)
        }
        return result
    }

    fun addSupportCode(supportCode: Int){
        LogUtil.d(TAG, "addSupportCode:$supportCode $supportCodeList")
        supportCodeList.add(supportCode)
    }

    open fun addSupportParameter(url: String?):String{
        // A null or blank url returns an empty string rather than the input.
        if (url.isNullOrBlank()){
            return ""
        }
        // An existing '?' means other parameters are present, so the mask is joined with '&':
        // 'a?x=1' becomes 'a?x=1&supports=3'.
        return if (url.contains("?")){
            url + "&" + "supports=" + getSupportCode()
        }else{
            url + "?" + "supports=" + getSupportCode()
        }
    }

    open fun getSupportCode(): Int? {
        return supportFunction()
    }

    fun removeSupportCode(supportCode: Int) {
        LogUtil.d(TAG, "removeSupportCode:$supportCode $supportCodeList")
        // Removes only one occurrence, so a code added twice stays in the mask until it is removed
        // twice.
        supportCodeList.remove(supportCode)
    }

    companion object{
        const val TAG = "ApiSupportUtil"
        // 多端登录
        private const val SUPPORT_FUNCTION_MULTI_DEVICE = 1

        // 入会权限
        private const val SUPPORT_FUNCTION_JOIN_PERMISSION = 2

        // 投影发送
        const val SUPPORT_FUNCTION_PROJECTION_SEND = 4

        // 投影接收
        const val SUPPORT_FUNCTION_PROJECTION_RECEIVE = 8

        // 后台 RTC
        const val SUPPORT_RTC_BACKGROUND = 16

        const val SUPPORT_CLOUD_CAST = 32

        val instance: ApiSupportUtil by lazy {
            ApiSupportUtil()
        }
    }
}
