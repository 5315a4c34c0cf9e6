/*
 * Holds the process-wide Application and answers questions about the running app: its package,
 * process name, version, debug flag and system services. init must run first. Until it stores the
 * Application, the getters that read it fall back to an empty string, -1, false or null. init also
 * registers ActivityLifecycleLogger for activity lifecycle callbacks and NetworkChangeMonitor for
 * network changes, and does so once per process.
 */
package com.norvavio.woa.lib.wlog.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.text.TextUtils
import lifecycle.ActivityLifecycleLogger
import network.NetworkChangeMonitor

object AppUtil {

    /**
     * Set only after a usable Application was found, so later init calls do nothing.
     */
    private var initialized = false

    private var application: Application? = null

    private var debuggable: Boolean? = null

    /**
     * Resolved once, on first access. init stores application before registerNetworkCallback reads
     * this, so the service comes from the stored Application.
     */
    private val connectManager: ConnectivityManager? by lazy {
        application?.getSystemService(Context.CONNECTIVITY_SERVICE)?.let { it as ConnectivityManager }
    }

    fun init(context: Context) {
        // Accepts any Context. Its applicationContext is preferred, and the context itself is used
        // when it is an Application.
        val application = context.applicationContext as? Application ?: (context as? Application)
        if (application != null && !initialized) {
            this.application = application
            registerActivityCallbacks()
            registerNetworkCallback()
            initialized = true
        }
    }


    fun getApplication(): Application? {
        return this.application
    }



    fun getConnectivityManager(): ConnectivityManager? {
        return connectManager
    }

    /**
     * Short name of a secondary process. "com.example.app:push" gives "push", and a name without
     * ':' gives the part after the last '.'. The main process, whose name equals the package name,
     * gives null.
     */
    val simpleProcessName: String? get() {
        val key = getProcessName()
        if (key != null) {
            if (key == getPackageName()) {
                return null
            }
            var startIndex = key.lastIndexOf(":")
            return if (startIndex > 0) {
                key.substring(startIndex + 1, key.length)
            } else {
                startIndex = key.lastIndexOf(".")
                if (startIndex > 0) {
                    key.substring(startIndex + 1, key.length)
                } else {
                    null
                }
            }
        }
        return null
    }

    /**
     * Looks up the package info for its own package. Returns an empty string when no Application
     * is stored or when the lookup throws.
     */
    fun getPackageName(): String {
        val application = application ?: return ""
        try {
            return application.packageManager.getPackageInfo(application.packageName, 0)?.packageName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Tries Application.getProcessName on API 28 and above, then ActivityThread.currentProcessName
     * by reflection, then the running process whose pid matches this one. Returns an empty string
     * when all of these fail.
     */
    fun getProcessName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        try {
            val processName = getCurrentProcessNameReflect()
            if (!TextUtils.isEmpty(processName)) {
                return processName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val pid: Int = android.os.Process.myPid()
        val runningAppProcesses: List<ActivityManager.RunningAppProcessInfo>? =
            getActivityManager()?.runningAppProcesses
        if (runningAppProcesses != null) {
            for (runningAppProcess in runningAppProcesses) {
                if (runningAppProcess.pid == pid) {
                    return runningAppProcess.processName
                }
            }
        }
        return ""
    }

    fun getCurrentProcessNameReflect(): String {
        try {
            val cls = Class.forName("android.app.ActivityThread")
            val method = cls.getMethod("currentProcessName")
            return method.invoke(null) as String
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    fun getVersionCode(): Int {
        val application = application ?: return -1
        try {
            return application.packageManager.getPackageInfo(application.packageName, 0)?.versionCode ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }

    fun getVersionName(): String {
        val application = application ?: return ""
        try {
            return application.packageManager.getPackageInfo(application.packageName, 0)?.versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE once and caches it. Without an Application it returns false and does
     * not cache, so a call after init reads the real flag.
     */
    val isDebuggable: Boolean get() {
        if (debuggable != null) {
            return debuggable!!
        } else {
            try {
                val appInfo = application?.applicationInfo ?: return false
                debuggable = (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                return debuggable!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }

    fun getActivityManager(): ActivityManager? {
        return application?.getSystemService(Context.ACTIVITY_SERVICE)?.let { it as ActivityManager }
    }

    /**
     * The result is null when no Application is stored and nothing was registered.
     */
    fun registerActivityCallbacks(): Unit? {
        return application?.registerActivityLifecycleCallbacks(ActivityLifecycleLogger)
    }


    fun registerNetworkCallback(): Unit? {
        // The result is null when no ConnectivityManager could be resolved, in which case
        // NetworkChangeMonitor is not registered.
        return connectManager?.registerNetworkCallback(NetworkRequest.Builder().build(), NetworkChangeMonitor)
    }
}
