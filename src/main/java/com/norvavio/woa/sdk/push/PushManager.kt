/*
 * Picks one push backend at startup and forwards preInit, login and logout calls to it.
 * initPushSdk runs once, guarded by the initialized flag and a main-process check, and then
 * initSpi loads PushApi implementations through ServiceLoader, but only when the manifest
 * meta-data flag push_spi_init_enabled is true. Ordinary implementations are tried in load order,
 * and the first whose init returns true replaces stubApi. Those reporting isLastInit are set aside
 * and tried only if nothing else succeeded. isStubApi, an identity check against stubApi, is how
 * every step knows whether a backend has been chosen yet.
 */
package com.norvavio.woa.sdk.push

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.norvavio.woa.lib.wlog.WLog
import com.norvavio.woa.sdk.push.api.PushApi
import push.impl.PushCallbacks
import push.receiver.MetaDataReader
import java.util.ServiceLoader

object PushManager {

    private const val TAG = "push-Init"

    @JvmField
    val stubApi = PushCallbacks()

    @JvmField
    var initialized = false

    @JvmField
    var pushApi: PushApi? = stubApi

    @JvmStatic
    fun initSpi(context: Context) {
        try {
            WLog.d(TAG, "start spi init push sdk")
            val spiInitEnabled = MetaDataReader.getMetaDataBoolean(
                context, "push_spi_init_enabled", false
            )
            WLog.d(TAG, "push_spi_init_enabled = $spiInitEnabled")
            if (spiInitEnabled.not()) return
            var lastInitPushApi: MutableList<PushApi>? = null
            val iterator = ServiceLoader.load(PushApi::class.java).iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                WLog.d(TAG, "spi init item , class name :" + next.javaClass.simpleName)
                // Once an earlier item has replaced the stub, the whole method returns, so later
                // implementations are not initialized and the deferred list is not processed.
                if (!isStubApi()) return
                // Deferred items are only collected here; their init is not called in this loop.
                if (next.isLastInit()) {
                    WLog.d(TAG, "this item is last, add in lastInitPushList")
                    if (lastInitPushApi == null) {
                        lastInitPushApi = mutableListOf()
                    }
                    lastInitPushApi.add(next)
                } else if (next.init(context)) {
                    pushApi = next
                }
            }
            if (isStubApi()) {
                WLog.d(TAG, "spi init mPushApi is empty , start init last push api")
                lastInitPushApi?.forEach {
                    WLog.d(TAG, "spi init last item , class name :" + it.javaClass.simpleName)
                    // The isStubApi check keeps the first deferred item that initializes; later
                    // items still have init called but do not replace it.
                    if (it.init(context) && isStubApi()) pushApi = it
                }
            }
        } catch (e: Exception) {
            // Loading or init failures are only logged, and pushApi keeps whatever was assigned
            // before the exception.
            WLog.d(TAG, "spi init catch : ${Log.getStackTraceString(e)}")
        }
    }

    @JvmStatic
    fun initStub(context: Context) {
        WLog.d(TAG, "start stub init push sdk")
    }

    fun preInit(context: Context) {
        // Before initPushSdk has chosen a backend, this forwards to stubApi.
        pushApi?.preInit(context)
    }


    fun initAll(context: Context) {
        initSpi(context)
        initStub(context)
    }

    /**
     * 初始化pushSdk
     */
    @Synchronized
    fun initPushSdk(context: Context) {
        // Calls from a non-main process leave initialized false, so a later call from the main
        // process can still initialize; @Synchronized stops two threads from both running initAll.
        if (initialized.not() && isMainProcess(context)) {
            initAll(context)
            WLog.d(TAG, "initPushSdk end, mPushApi = ${pushApi?.javaClass?.simpleName}")
            initialized = true
        }else{
            WLog.d(TAG, "not should init")
        }
    }

    fun isMainProcess(context: Context): Boolean {
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        mActivityManager.runningAppProcesses?.let {
            val mainProcessName = context.packageName
            val myPid = android.os.Process.myPid()
            for (info in it) {
                // Both pid and process name must match, so a secondary process of the same app
                // returns false; a null process list also yields false.
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 用户登录成功
     */
    fun login(context: Context) {
        pushApi?.login(context)
    }

    /**
     * 用户退出登录
     */
    fun logout(context: Context) {
        pushApi?.logout(context)
    }


    /**
     * 是否是存根
     */
    fun isStubApi(): Boolean = pushApi === stubApi
}
