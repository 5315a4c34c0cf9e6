/*
 * Holds process-wide flags for the grayscale environment, unsafe HTTPS and partial file upload.
 * Only the unsafe-HTTPS flag is forwarded to the websocket library's GlobalConfig; the other two
 * are only stored here for readers.
 */
package com.velberia.kim.core.api

import com.norvavio.woa.lib.websocket.GlobalConfig

/**
 * One process-wide instance, created lazily on first access.
 */
class KIMCoreGlobalConfig private constructor() {

    companion object {
        @JvmStatic
        val instance: KIMCoreGlobalConfig by lazy { KIMCoreGlobalConfig() }
    }

    /**
     * 是否是 灰度环境
     */
    private var bGrayScaleEnv = false

    /**
     * 是否允许不安全的Https接口?
     */
    private var bAllowUnsafeHttps = false

    /**
     * 是否支持部分文件上传
     * 默认支持
     */
    @Volatile
    @get:JvmName("isSupportPartUpload")
    var supportPartUpload = true


    /**
     * 是否是灰度环境
     */
    val isGrayScaleEnv get() = bGrayScaleEnv

    /**
     * 是否允许不安全的Https接口
     */
    fun allowUnsafeHttps(allow: Boolean) {
        bAllowUnsafeHttps = allow
        // Pushes the same value to the websocket GlobalConfig so both layers agree.
        GlobalConfig.getInstance().allowUnsafeHttps(bAllowUnsafeHttps)
    }

    /**
     * 获取当前是否允许不安全的Https接口
     */
    fun isAllowUnsafeHttps() = bAllowUnsafeHttps

    /**
     * 切换环境
     */
    fun switchEnv(grayscale: Boolean) {
        // Only records the flag; readers see it through isGrayScaleEnv.
        bGrayScaleEnv = grayscale
    }
}
