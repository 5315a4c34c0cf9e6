/*
 * Keeps a process-wide blacklist of feature ids and answers whether a feature may be used.
 * initConfig clears the set and fills it from exactly one preset, chosen by the AppUtil build
 * checks. Callers may then add ids with addFuncToBlackList, and isFuncAvailable reports true for
 * any id not in the set. Call order matters: a later initConfig or onClear wipes ids added by
 * hand, and before the first initConfig every id counts as available.
 */
package cn.norvavio.yun.meeting.common.bean.config

import android.util.Log
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 功能配置
 */
class FunctionConfigManager {

    companion object {
        private const val TAG = "FunctionConfigManager"

        /**
         * The single instance lives in the Holder object, which the JVM creates on first access,
         * so all callers share one blacklist.
         */
        @JvmStatic
        fun getInstance(): FunctionConfigManager {
            return Holder.instance
        }

        //日历
        const val FUNCTION_RILI = 1

        //日历Ft
        const val FUNCTION_RILI_FILTER = 2

        //分享文件
        const val FUNCTION_SHARE_FILE = 3

        //添加附件
        const val FUNCTION_ADD_ATTACHMENT = 4

        //打卡
        const val FUNCTION_DW = 5

        //充值
        const val FUNCTION_RECHARGE = 6

        //bugly
        const val FUNCTION_BUGLY = 7

        //log
        const val FUNCTION_LOG = 8

        //app升级
        const val FUNCTION_APP_UPDATE = 9

        //隐私
        const val FUNCTION_PRIVACY = 16

        //扫一扫
        const val FUNCTION_SCAN = 17

        //微信登录
        const val FUNCTION_THIRD_LOGIN_WECHAT = 18

        //qq登录
        const val FUNCTION_THIRD_LOGIN_QQ = 19

        //聊天
        const val FUNCTION_CHAT = 20

        //个人中心
        const val FUNCTION_PERSONAL_CHANGE = 21

        //剩余时间
        const val FUNCTION_TIME_REMAINING = 22

        //帮助中心
        const val FUNCTION_HELP = 23

        //剪切板
        const val FUNCTION_CLIPBOARD = 24

        //电视投屏
        const val FUNCTION_TV = 25

        //分享屏幕
        const val FUNCTION_SHARE_SCREEN = 32

        //举报
        const val FUNCTION_REPORT = 33

        //悬浮窗
        const val FUNCTION_FLOAT = 34

        //应用评分
        const val FUNCTION_SCORE = 35
        //yg日历
        const val FUNCTION_RILI_URL = 36

        //通讯录
        const val FUNCTION_CONTACTS = 37
    }

    /**
     * 功能类型
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.TYPE)
    annotation class FunctionType

    /**
     * Insertion order is kept, so printFunctionBlacks logs ids in the order they were added;
     * adding an id twice has no effect.
     */
    private val mFunctionBlackSet: MutableSet<Int> = LinkedHashSet()

    /**
     * 默认配置
     */
    private fun initDefaultConfig() {
        // Only this fallback preset blocks FUNCTION_FLOAT (34); the WOA, WPS and SyroTro presets
        // leave it available.
        LogUtil.d(TAG, "initDefaultConfig")
        mFunctionBlackSet.add(FUNCTION_FLOAT)
    }

    /**
     * woa配置
     */
    private fun initWoaConfig() {
        LogUtil.d(TAG, "initWoaConfig")
        mFunctionBlackSet.add(FUNCTION_RILI)
        mFunctionBlackSet.add(FUNCTION_THIRD_LOGIN_WECHAT)
        mFunctionBlackSet.add(FUNCTION_THIRD_LOGIN_QQ)
        mFunctionBlackSet.add(FUNCTION_SHARE_SCREEN)
    }

    /**
     * wps配置
     */
    private fun initWpsConfig() {
        LogUtil.d(TAG, "initWpsConfig")
        mFunctionBlackSet.add(FUNCTION_SHARE_SCREEN)
    }

    /**
     * yg配置
     */
    private fun initSyroTroConfig() {
        LogUtil.d(TAG, "initSyroTroConfig")
        mFunctionBlackSet.add(FUNCTION_RILI)
        mFunctionBlackSet.add(FUNCTION_ADD_ATTACHMENT)
        mFunctionBlackSet.add(FUNCTION_DW)
        mFunctionBlackSet.add(FUNCTION_RECHARGE)
        mFunctionBlackSet.add(FUNCTION_PERSONAL_CHANGE)
        mFunctionBlackSet.add(FUNCTION_TIME_REMAINING)
        mFunctionBlackSet.add(FUNCTION_CLIPBOARD)
        mFunctionBlackSet.add(FUNCTION_THIRD_LOGIN_WECHAT)
        mFunctionBlackSet.add(FUNCTION_THIRD_LOGIN_QQ)
        mFunctionBlackSet.add(FUNCTION_SCAN)
        mFunctionBlackSet.add(FUNCTION_SHARE_SCREEN)
        mFunctionBlackSet.add(FUNCTION_HELP)
        mFunctionBlackSet.add(FUNCTION_REPORT)
        mFunctionBlackSet.add(FUNCTION_TV)
        mFunctionBlackSet.add(FUNCTION_SCORE)
    }

    /**
     * 添加黑名单
     */
    fun addFuncToBlackList(type: @FunctionType Int) {
        // Any Int is stored: the FunctionType annotation has SOURCE retention and does no checking
        // against the constants.
        mFunctionBlackSet.add(type)
    }

    /**
     * 添加黑名单
     */
    fun addFuncToBlackList(funcList: List<@FunctionType Int>) {
        // Adds each element in order; an empty list changes nothing.
        for (blackItem in funcList) {
            mFunctionBlackSet.add(blackItem)
        }
    }

    /**
     * 初始化功能配置
     */
    fun initConfig() {
        LogUtil.d(TAG, "initConfig")
        // Clearing first keeps presets from piling up across calls, but it also drops ids added
        // earlier with addFuncToBlackList.
        mFunctionBlackSet.clear()
        // Branch order decides which set applies when more than one check is true: WOA wins over
        // SyroTro, and SyroTro over WPS. Only the first match runs, so the sets are never merged.
        when {
            AppUtil.isWOA() -> {
                initWoaConfig()
            }
            AppUtil.isSyroTro() -> {
                initSyroTroConfig()
            }
            AppUtil.isWPS() -> {
                initWpsConfig()
            }
            else -> {
                initDefaultConfig()
            }
        }
    }

    /**
     * 是否可用
     */
    fun isFuncAvailable(type: @FunctionType Int): Boolean {
        // Example: when only AppUtil.isWPS() is true, the set is {32}, so FUNCTION_SHARE_SCREEN
        // gives false while FUNCTION_FLOAT (34) and an unknown id such as 99 give true.
        val isAvailable = !mFunctionBlackSet.contains(type)
        LogUtil.d(
                TAG,
                "isFuncAvailable | function is $type      isAvailable is $isAvailable"
        )
        return isAvailable
    }

    fun onClear() {
        // After this, isFuncAvailable returns true for every id until initConfig or
        // addFuncToBlackList runs again.
        mFunctionBlackSet.clear()
    }

    fun printFunctionBlacks() {
        // Writes the same line through both LogUtil and android.util.Log.
        LogUtil.d(TAG, "printFunctionBlacks | mFunctionBlackSet  = $mFunctionBlackSet")
        Log.d(TAG, "printFunctionBlacks | mFunctionBlackSet  = $mFunctionBlackSet")
    }

    object Holder {
        val instance = FunctionConfigManager()
    }
}
