/*
 * Implements WLog.Logger by sending each message, optionally passed through WLog.filters, to the
 * debug console and to a native xlog instance writing under the configured log path. Construction
 * loads the native libraries, opens the instance, writes device info as the first record and then
 * hands the log directory to FileUtil.deleteLastFile. Each record is a JSON LogInfo carrying the
 * current affix, and long ones are split into numbered parts. The remaining methods flush,
 * measure, list or clear the log directory.
 */
package com.norvavio.woa.lib.wlog.logimp.xlog

import android.app.Application
import android.os.Looper
import android.util.Log
import com.norvavio.woa.lib.wlog.WLog
import com.norvavio.woa.lib.wlog.bean.LogInfo
import com.norvavio.woa.lib.wlog.util.AppUtil
import com.norvavio.woa.lib.wlog.util.FileUtil
import com.norvavio.woa.lib.wlog.util.LogConfigUtil
import com.norvavio.woa.lib.wlog.util.StringUtil
import java.io.File

class XLogImpl(app: Application) : WLog.Logger {
    /**
     * Native handle from openLogInstance. It is 0 until initXlog runs, and every write passes it
     * through.
     */
    private var logInstancePtr = 0L
    private var app: Application = app
    /**
     * Copied into each LogInfo. It is empty until setAffix is called and affects only later
     * messages.
     */
    private var affix: String = ""

    private val xlog by lazy { Xlog.create() }
    private val logConfigUtil by lazy { LogConfigUtil.getInstance(this.app) }
    private val logNamePre by lazy { AppUtil.simpleProcessName ?: "woa" }

    /**
     * initXlog must run first so the device-info record below goes to an opened instance, not
     * handle 0.
     */
    init {
        initXlog()

        write2File(logInstancePtr, Log.INFO, "wlog", logConfigUtil.deviceInfo)

        FileUtil.deleteLastFile(logConfigUtil.logPath, logNamePre, 7)
    }

    /**
     * Filters run in turn, each on the previous output. A filter without a pattern rewrites the
     * whole text, with null becoming empty. A regex filter rewrites only the matched spans and
     * keeps the text between them, so "\d+" on "id 42 ok" changes only "42". If a filter throws,
     * the text filtered so far is returned.
     */
    private fun filterLog(msg: String): String {
        var content = msg
        try {
            WLog.filters.forEach {
                val pattern = it.pattern
                if (pattern.isNullOrBlank()) {
                    content = it.filter(content) ?: ""
                } else {
                    val list = Regex(pattern).findAll(content).toList()
                    if (list.isNotEmpty()) {
                        val result = StringBuilder()
                        var lastIndex = 0
                        for (value in list) {
                            // Copies the gap before this match. range.last is inclusive, hence the
                            // +1 below.
                            result.append(content, lastIndex, value.range.first)
                            result.append(it.filter(value.value))
                            lastIndex = value.range.last + 1
                        }
                        if (lastIndex < content.length) {
                            result.append(content, lastIndex, content.length)
                        }
                        content = result.toString()
                    }
                }
            }
        } catch (e: Exception) {
            // Written straight to file, skipping filters and console, so it cannot re-enter
            // filterLog.
            write2File(logInstancePtr, Log.ERROR, "wlog", "filter [$content] error [${e.message}]")
        }
        return content
    }

    private fun initXlog() {
        try {
            System.loadLibrary("c++_shared")
            System.loadLibrary("marsxlog")
        } catch (e: Throwable) { // loadLibrary fails with UnsatisfiedLinkError, an Error
            e.printStackTrace()
        }

        logInstancePtr = xlog.openLogInstance(
                0,
                0,
                logConfigUtil.cachePath,
                logConfigUtil.logPath,
                logNamePre,
                "69bae5e62a00a6c15a0eb23c9dd3283b784e32ad84c647ca69af89a26cd08585ca722dea60ca71595541e34ba8ff324e6d674ec39bb6b43af0e8ea09e3a4b2e5")

        with(xlog) {
            setConsoleLogOpen(logInstancePtr, false)

            // 1 MiB per file.
            setMaxFileSize(logInstancePtr, 1024 * 1024 * 1)

            // 30 days in seconds, 2,592,000.
            setMaxAliveTime(logInstancePtr, 30 * 24 * 60 * 60)
        }
    }

    private fun write2File(logInstancePtr: Long, level: Int, tag: String, msg: String) {
        write2File(logInstancePtr, level, StringUtil.toJsonString(LogInfo(tag, msg, affix)))
    }

    /**
     * Texts shorter than 4000 chars become one record. Longer ones are serialized first, then the
     * JSON is cut into 4000-char chunks written raw as "hash_PART_index chunk", so the parts can
     * be regrouped.
     */
    private fun writeLog(priority: Int, tag: String, msg: String) {
        if (msg.length < 4000) {
            write2File(logInstancePtr, priority, tag, msg)
        } else {
            val rst = StringUtil.toJsonString(LogInfo(tag, msg, affix))
            val hashCode = rst.hashCode()
            StringUtil.split(rst, 4000).forEachIndexed { index, s ->
                write2File(logInstancePtr, priority, "${hashCode}_PART_$index $s")
            }
        }
    }

    fun clear() {
        if (logConfigUtil.logPath.isNotEmpty()) {
            FileUtil.clearDirectory(logConfigUtil.logPath)
        }
    }

    override fun flush(isSync: Boolean) {
        xlog.appenderFlush(logInstancePtr, isSync)
    }

    fun getCacheSize(): Long {
        return if (logConfigUtil.logPath.isNotEmpty()) {
            FileUtil.getFolderSizeByPath(logConfigUtil.logPath)
        } else {
            0L
        }
    }

    fun getLogFileList(): Array<out File> {
        return FileUtil.listFilesSorted(logConfigUtil.logPath)
    }

    /**
     * The console also receives the filtered text.
     */
    override fun log(isFilter: Boolean, priority: Int, tag: String, msg: String) {
        val content = if (isFilter) {
            filterLog(msg)
        } else {
            msg
        }
        printConsole(priority, tag, content)
        writeLog(priority, tag, content)
    }

    fun setAffix(affix: String) {
        this.affix = affix
    }

    /**
     * Log.INFO (4) becomes xlog level 2. File, function and line are left blank or zero.
     */
    private fun write2File(logInstancePtr: Long, level: Int, info: String) {
        val pid = android.os.Process.myPid()
        val tid = Thread.currentThread().id
        val maintid = Looper.getMainLooper().thread.id
        // Android log priorities start at VERBOSE = 2, xlog levels start at 0
        Xlog.logWrite2(logInstancePtr, level - 2, "", "", "", 0, pid, tid, maintid, info)
    }

    companion object {

        @JvmStatic
        fun printConsole(priority: Int, tag: String, msg: String) {
            // Only debuggable builds print. Messages of 4000 chars or more go out as several
            // chunks.
            if (AppUtil.isDebuggable) {
                if (msg.length < 4000) {
                    Log.println(priority, tag, msg)
                } else {
                    StringUtil.split(msg, 4000).forEach { s ->
                        Log.println(priority, tag, s)
                    }
                }
            }
        }
    }
}
