/*
 * Keeps the job storage version, written after migration, in a private preferences file; a read
 * returns the given default when no version is stored.
 */
package com.norvavio.woa.lib.jobmanager.utils

import android.content.Context

object TextSecurePreferences {
    private const val PREFS = "woa_job_manager"
    private const val VERSION = "job_manager_version"

    @JvmStatic
    fun getJobManagerVersion(context: Context, defaultValue: Int): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(VERSION, defaultValue)

    @JvmStatic
    fun setJobManagerVersion(context: Context, version: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(VERSION, version).apply()
    }
}
