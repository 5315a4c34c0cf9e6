/*
 * Implements PushApi with no-op hooks. preInit, login and logout do nothing, and init reports
 * success without setting anything up, so callers always see initialization as succeeded.
 */
package push.impl

import android.content.Context
import com.norvavio.woa.sdk.push.api.PushApi

class PushCallbacks : PushApi() {

    /**
     * 推送SDK预初始化，无需处理
     */
    override fun preInit(context: Context) {

    }

    /**
     * 推送SDK初始化，直接返回true
     */
    override fun init(context: Context): Boolean {
        return true
    }

    /**
     * 登录推送，无需处理
     */
    override fun login(context: Context) {
    }

    /**
     * 登出推送，无需处理
     */
    override fun logout(context: Context) {
    }
}
