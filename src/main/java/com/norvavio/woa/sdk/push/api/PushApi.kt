/*
 * Contract each push backend implements for PushManager: init reports success, and returning true
 * from isLastInit defers init until other backends have failed.
 */
package com.norvavio.woa.sdk.push.api

import android.content.Context

abstract class  PushApi {
    abstract fun preInit(context: Context)

    /**
     * 是否是在最后初始化
     */
    open fun isLastInit() = false

    /**
     * 初始化sdk
     */
    abstract fun init(context: Context) : Boolean

    /**
     * 用户登录成功
     */
    abstract fun login(context: Context)

    /**
     * 用户退出登录
     */
    abstract fun logout(context: Context)
}
