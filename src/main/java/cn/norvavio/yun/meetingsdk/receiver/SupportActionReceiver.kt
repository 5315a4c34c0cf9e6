/*
 * Listens for one in-app broadcast carrying a serialized SupportAlertBean and hands the bean to a
 * single SupportCallback. Callers register it on a Context, set the callback, and later unregister
 * it with a Context; an alert that arrives with no callback set is only logged.
 */
package cn.norvavio.yun.meetingsdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import cn.norvavio.yun.meetingbase.bean.websocket.SupportAlertBean
import cn.norvavio.yun.meetingbase.util.LogUtil

class SupportActionReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "SupportActionReceiver"
    }

    /**
     * Holds one listener at a time: setCallback replaces it, and null makes onReceive drop alerts.
     */
    private var mCallback: SupportCallback? = null

    fun register(context: Context?) {
        context?.let {
            val filter = IntentFilter().apply {
                addAction("cn.norvavio.yun.meetingsdk_ACTION.COMPATIBLE_SUPPORT")
            }
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; before Android 13
            // ContextCompat does so with the app's own signature permission.
            ContextCompat.registerReceiver(it, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Should follow register; Android's unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    fun unregister(context: Context?) {
        context?.let {
            it.unregisterReceiver(this)
        }
    }

    fun setCallback(callback: SupportCallback?) {
        mCallback = callback
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            when (intent.action) {
                "cn.norvavio.yun.meetingsdk_ACTION.COMPATIBLE_SUPPORT" -> {
                    // A missing extra gives null, which still reaches the callback. An extra of
                    // another type throws ClassCastException, which is caught below, so nothing is
                    // delivered.
                    val supportData = intent.getSerializableExtra("support_data_result") as SupportAlertBean?
                    mCallback?.onSupportAlert(supportData)
                    LogUtil.d(
                        TAG, "receive support_data_result: " + supportData?.toString()
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    interface SupportCallback {
        fun onSupportAlert(supportAlert: SupportAlertBean?)
    }
}
