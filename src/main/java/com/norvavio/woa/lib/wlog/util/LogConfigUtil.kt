/*
 * Supplies the folders used for logs, crash logs and the log cache, and a text summary of the
 * device and app. One instance per process comes from getInstance. Each folder path is worked out
 * on first use and then reused for the life of the instance. deviceInfo reads AppUtil for the app
 * version, so it shows an empty name and -1 until AppUtil.init has stored the Application.
 */
package com.norvavio.woa.lib.wlog.util

import android.app.Application
import android.os.Build
import android.os.Environment
import java.io.File

/**
 * Single instance per process. The Application from the first getInstance call is kept, and later
 * arguments are ignored.
 */
class LogConfigUtil private constructor(private var app: Application) {
    /**
     * Computed once, so a later change in storage state does not move the folder.
     */
    private val _logPath by lazy {
        getSubPath("log")
    }
    private val _crashLogPath by lazy {
        getSubPath("crashLog")
    }
    /**
     * Always inside the internal cache directory, whatever the external storage state.
     */
    private val _cachePath by lazy {
        app.cacheDir.absolutePath + File.separator + "log_cache"
    }

    companion object {
        /**
         * Together with the synchronized getInstance, this makes the first call create the single
         * instance and lets every thread see it.
         */
        @Volatile
        private var instance: LogConfigUtil? = null

        @JvmStatic
        @Synchronized
        fun getInstance(app: Application): LogConfigUtil {
            if (instance == null) {
                instance = LogConfigUtil(app)
            }
            return instance!!
        }
    }

    /**
     * Uses internal filesDir only when external storage is both unmounted and removable. Otherwise
     * it uses the app-specific external folder, falling back to filesDir when that is null.
     */
    private fun getSubPath(subFolderName: String): String {
        return if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
            Environment.isExternalStorageRemovable()
        ) {
            app.filesDir.absolutePath + File.separator + subFolderName
        } else {
            app.getExternalFilesDir(subFolderName)?.absolutePath ?: app.filesDir.absolutePath + File.separator + subFolderName
        }
    }

    val cachePath: String get() {
        return _cachePath
    }

    val logPath: String get() {
        return _logPath
    }

    val crashLogPath: String get() {
        return _crashLogPath
    }

    val deviceInfo: String get() {
        val displayMetrics = app.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        // Smallest width in dp: 1080 x 2340 at density 2.75 gives 1080 / 2.75 = 392.7, shown as
        // 392 after toInt.
        val smallestWidth = screenWidth.coerceAtMost(screenHeight) / displayMetrics.density
        val deviceBrand = Build.BRAND
        val deviceModel = Build.MODEL
        val screenDpi = displayMetrics.densityDpi
        val pixelDensity = displayMetrics.density
        val androidVersion = Build.VERSION.RELEASE
        val apiVersion = Build.VERSION.SDK_INT
        // The first entry of SUPPORTED_ABIS is the device's preferred ABI.
        val cpuAbi = Build.SUPPORTED_ABIS[0]
        val appVersionName = AppUtil.getVersionName()
        val appVersionCode = AppUtil.getVersionCode()
        // Starts with a newline and places each value after its label and a tab, one per line,
        // with no newline after the last value.
        return StringBuilder().append('\n')
            .append("设备品牌：").append('\t').append(deviceBrand).append('\n')
            .append("设备型号：").append('\t').append(deviceModel).append('\n')
            .append("屏幕宽高：").append('\t').append(screenWidth).append(" x ").append(screenHeight).append('\n')
            .append("屏幕密度：").append('\t').append(screenDpi).append('\n')
            .append("密度像素：").append('\t').append(pixelDensity).append('\n')
            .append("最小宽度：").append('\t').append(smallestWidth.toInt()).append('\n')
            .append("安卓版本：").append('\t').append(androidVersion).append('\n')
            .append("API 版本：").append('\t').append(apiVersion).append('\n')
            .append("CPU 架构：").append('\t').append(cpuAbi).append('\n')
            .append("应用版本：").append('\t').append(appVersionName).append('\n')
            .append("版本代码：").append('\t').append(appVersionCode).toString()
    }
}
