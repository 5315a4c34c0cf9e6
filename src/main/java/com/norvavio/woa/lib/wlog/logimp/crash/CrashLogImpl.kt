/*
 * Appends crash text to a per-day file in the configured crash directory, creating the file when
 * absent and syncing it to storage after each write; any failure is printed and swallowed.
 */
package com.norvavio.woa.lib.wlog.logimp.crash

import android.app.Application
import com.norvavio.woa.lib.wlog.util.LogConfigUtil
import com.norvavio.woa.lib.wlog.util.StringUtil
import java.io.File
import java.io.FileOutputStream

class CrashLogImpl(app: Application) {
    private var application: Application = app

    private val logConfigUtil by lazy { LogConfigUtil.getInstance(application) }

    /**
     * Resolved once per instance, so an instance kept past midnight keeps writing to the file
     * named for its first day of use.
     */
    private val logFile by lazy { File(logConfigUtil.crashLogPath, StringUtil.formatToday() + ".log") }

    fun appendToFile(msg: String) {
        var out: FileOutputStream? = null
        try {
            if (!logFile.exists()) {
                logFile.createNewFile()
            }
            out = FileOutputStream(logFile, true)
            out.write(msg.toByteArray())
            out.flush()
            out.fd.sync()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
