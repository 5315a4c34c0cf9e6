package com.norvavio.woa.lib.wlog

import android.app.Application
import android.util.Log
import com.norvavio.woa.lib.wlog.logimp.crash.CrashLogImpl
import com.norvavio.woa.lib.wlog.logimp.xlog.XLogImpl
import com.norvavio.woa.lib.wlog.util.AppUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Log facade. Until init runs, lines only go to the console. infoFiltered and debugFiltered lines
 * pass the filters (masking), the others are written as given; error also goes to the crash log.
 */
object WLog {
    private const val TAG = "WLog"

    interface Logger {
        fun log(isFilter: Boolean, priority: Int, tag: String, msg: String)
        fun flush(isSync: Boolean)
    }

    interface Filter {
        /** A blank pattern hands the whole message to filter. */
        val pattern: String?
        fun filter(text: String): String?
    }

    @JvmField
    val filters: MutableList<Filter> = CopyOnWriteArrayList()

    @Volatile
    private var logger: Logger? = null

    @Volatile
    private var crashLog: CrashLogImpl? = null

    /** Opens the file log and crash log, and registers the activity and network loggers. */
    @JvmStatic
    fun init(app: Application) {
        AppUtil.init(app)
        crashLog = CrashLogImpl(app)
        logger = XLogImpl(app)
    }

    private fun log(isFilter: Boolean, priority: Int, tag: String?, msg: String?) {
        val l = logger
        if (l != null) {
            l.log(isFilter, priority, tag ?: TAG, msg ?: "null")
        } else {
            Log.println(priority, tag ?: TAG, msg ?: "null")
        }
    }

    @JvmStatic
    fun infoFiltered(tag: String?, msg: String?) = log(true, Log.INFO, tag, msg)

    @JvmStatic
    fun infoFiltered(msg: String?) = log(true, Log.INFO, TAG, msg)

    @JvmStatic
    fun debugFiltered(tag: String?, msg: String?) = log(true, Log.DEBUG, tag, msg)

    @JvmStatic
    fun debugFiltered(msg: String?) = log(true, Log.DEBUG, TAG, msg)

    @JvmStatic
    fun i(tag: String?, msg: String?) = log(false, Log.INFO, tag, msg)

    @JvmStatic
    fun info(tag: String?, msg: String?) = log(false, Log.INFO, tag, msg)

    @JvmStatic
    fun d(tag: String?, msg: String?) = log(false, Log.DEBUG, tag, msg)

    @JvmStatic
    fun debug(msg: String?) = log(false, Log.DEBUG, TAG, msg)

    @JvmStatic
    fun error(msg: String?) {
        crashLog?.appendToFile(msg ?: "null")
        log(false, Log.ERROR, TAG, msg)
        flush(true)
    }

    @JvmStatic
    fun flush(isSync: Boolean) {
        logger?.flush(isSync)
    }
}
