/*
 * Holds the debug logging settings as in-memory live values, loads them from the default shared
 * preferences, and applies changes to the SDK log configuration. init reads each preference key
 * into its live value, using the same defaults the getters fall back to. resetData restores every
 * default at once: it sets the live values, queues all preference writes in one editor, and calls
 * the log utilities. The setters change a value only when it differs from the current one, and
 * they set it directly on the main thread but post it from other threads. The SDK-log setters also
 * forward the new value to MeetingSDKLogUtils or LogUtil, but none of the setters write
 * preferences.
 */
package cn.norvavio.yun.meeting.common.debug.model

import android.content.Context
import android.text.TextUtils

import androidx.preference.PreferenceManager

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCInitParams
import cn.norvavio.yun.meeting.common.util.MeetingLiveData
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils
import cn.norvavio.yun.meetingsdk.R

class LogConfigModel {

    private val sdkLogEnable: MeetingLiveData<Boolean> =
        MeetingLiveData(true, false)

    private val sdkLogConsoleEnable: MeetingLiveData<Boolean> =
        MeetingLiveData(AppUtil.isDebug(), false)

    private val sdkLogFileEnable: MeetingLiveData<Boolean> =
        MeetingLiveData(true, false)

    private val sdkLogFilterEnable: MeetingLiveData<Boolean> =
        MeetingLiveData(true, false)

    private val rtcDebugLogEnable: MeetingLiveData<Boolean> =
        MeetingLiveData(false, false)

    private val rtcLogLevel: MeetingLiveData<String> =
        MeetingLiveData("1", false)


    /**
     * Each getter falls back to the same default init uses, so a null value (for example before
     * init has run) still gives a usable answer.
     */
    fun rtcLog65535Enable() = rtcDebugLogEnable.value ?: false
    fun sdkLogConsoleEnable() = sdkLogConsoleEnable.value ?: AppUtil.isDebug()
    fun sdkLogEnable() = sdkLogEnable.value ?: true
    fun sdkLogFileEnable() = sdkLogFileEnable.value ?: true
    fun sdkLogFilterEnable() = sdkLogFilterEnable.value ?: true


    /**
     * Turns the stored string code into an RTC log level, for example "4" gives LOG_LEVEL_ERROR.
     */
    fun getRtcLogLevel(): KSRTCInitParams.LogLevel {

        // A null value returns INFO at once through the elvis return, and an unrecognised code
        // such as "3" also ends at INFO in the else branch.
        return when (rtcLogLevel.value ?: return KSRTCInitParams.LogLevel.LOG_LEVEL_INFO) {
            "1" -> KSRTCInitParams.LogLevel.LOG_LEVEL_INFO
            "0" -> KSRTCInitParams.LogLevel.LOG_LEVEL_NONE
            "2" -> KSRTCInitParams.LogLevel.LOG_LEVEL_WARN
            "4" -> KSRTCInitParams.LogLevel.LOG_LEVEL_ERROR
            "8" -> KSRTCInitParams.LogLevel.LOG_LEVEL_FATAL
            else -> KSRTCInitParams.LogLevel.LOG_LEVEL_INFO
        }
    }


    /**
     * Overwrites every live value with what is stored, or with the default when a key is missing,
     * so any value set before this call is replaced.
     */
    fun init(context: Context) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sdkLogEnable.value = sp.getBoolean(
            context.getString(R.string.meetingcommon_debug_key_log_enable),
            true
        )

        sdkLogConsoleEnable.value = sp.getBoolean(
            context.getString(R.string.meetingcommon_debug_key_log_console_enable),
            AppUtil.isDebug()
        )

        // Persist the console setting so the stored value matches the effective one
        sp.edit().putBoolean(
            context.getString(R.string.meetingcommon_debug_key_log_console_enable),
            sdkLogConsoleEnable.value ?: AppUtil.isDebug()
        ).commit()


        sdkLogFileEnable.value = sp.getBoolean(
            context.getString(R.string.meetingcommon_debug_key_log_file_enable),
            true
        )

        sdkLogFilterEnable.value = sp.getBoolean(
            context.getString(R.string.meetingcommon_debug_key_log_filter),
            true
        )

        rtcDebugLogEnable.value = sp.getBoolean(
            context.getString(R.string.meetingcommon_debug_key_rtc_log_65535),
            false
        )

        // The level is kept as a string code, which getRtcLogLevel maps to an enum, with "1"
        // meaning INFO.
        rtcLogLevel.value = sp.getString(
            context.getString(R.string.meetingcommon_debug_key_rtc_log_level),
            "1"
        )
    }

    /**
     * Unlike the individual setters, this method both persists the defaults and pushes them to the
     * log utilities in one pass.
     */
    fun resetData(context: Context) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)

        // All puts go into a single editor, and the commit at the end writes them together and
        // synchronously.
        sp.edit().apply {
            sdkLogEnable.value = true
            putBoolean(
                context.getString(R.string.meetingcommon_debug_key_log_enable),
                true
            )
            MeetingSDKLogUtils.Config.getInstance(context).setLocalLogSwitch(true)
            sdkLogConsoleEnable.value = AppUtil.isDebug()
            putBoolean(
                context.getString(R.string.meetingcommon_debug_key_log_console_enable),
                AppUtil.isDebug()
            )
            // Applies the console default straight away, the same call setSDkLogConsoleEnable
            // makes.
            LogUtil.debug(AppUtil.isDebug())
            sdkLogFileEnable.value = true
            putBoolean(
                context.getString(R.string.meetingcommon_debug_key_log_file_enable),
                true
            )
            MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp()).setLog2FileSwitch(true)
            sdkLogFilterEnable.value = true
            putBoolean(
                context.getString(R.string.meetingcommon_debug_key_log_filter),
                true
            )
            MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp())
                .setLogFilter(true)
            // The two RTC settings are reset only in the live values and in preferences; no log
            // utility is called for them here.
            rtcDebugLogEnable.value = false
            putBoolean(
                context.getString(R.string.meetingcommon_debug_key_rtc_log_65535),
                false
            )
            rtcLogLevel.value = "1"
            putString(
                context.getString(R.string.meetingcommon_debug_key_rtc_log_level),
                "1"
            )
        }.commit()
    }

    /**
     * When the value is unchanged, nothing is written; on a thread other than the main one, the
     * value is posted instead of set.
     */
    internal fun setRtcLog65535Enable(enable: Boolean) {
        if (rtcDebugLogEnable.value != enable) {
            if (ThreadManager.getInstance().isMainThread) {
                rtcDebugLogEnable.value = enable
            } else {
                rtcDebugLogEnable.postValue(enable)
            }
        }
    }

    internal fun setRtcLogLevel(logLevel: String) {
        // TextUtils.equals treats a null current value as different from any non-null level, so
        // the first call after a null value always writes.
        if (!TextUtils.equals(rtcLogLevel.value, logLevel)) {
            if (ThreadManager.getInstance().isMainThread) {
                rtcLogLevel.value = logLevel
            } else {
                rtcLogLevel.postValue(logLevel)
            }
        }
    }

    /**
     * LogUtil.debug runs right away, even when the live value was only posted, so logging follows
     * the new setting before observers see it.
     */
    fun setSDkLogConsoleEnable(enable: Boolean) {
        if (sdkLogConsoleEnable.value != enable) {
            if (ThreadManager.getInstance().isMainThread) {
                sdkLogConsoleEnable.value = enable
            } else {
                sdkLogConsoleEnable.postValue(enable)
            }
            LogUtil.debug(enable)
        }
    }

    /**
     * Turns the SDK's local logging on or off through the application-wide config; the change is
     * not saved to preferences.
     */
    fun setSDkLogEnable(enable: Boolean) {
        if (sdkLogEnable.value != enable) {
            if (ThreadManager.getInstance().isMainThread) {
                sdkLogEnable.value = enable
            } else {
                sdkLogEnable.postValue(enable)
            }
            MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp()).setLocalLogSwitch(
                enable
            )
        }
    }

    /**
     * Switches writing SDK logs to file through the same config instance.
     */
    fun setSDkLogFileEnable(enable: Boolean) {
        if (sdkLogFileEnable.value != enable) {
            if (ThreadManager.getInstance().isMainThread) {
                sdkLogFileEnable.value = enable
            } else {
                sdkLogFileEnable.postValue(enable)
            }
            MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp()).setLog2FileSwitch(
                enable
            )
        }
    }

    /**
     * Switches the SDK log filter in the same way; like the other setters, this does not write
     * preferences, so init later loads the stored value, not this one.
     */
    fun setSDkLogFilterEnable(enable: Boolean) {
        if (sdkLogFilterEnable.value != enable) {
            if (ThreadManager.getInstance().isMainThread) {
                sdkLogFilterEnable.value = enable
            } else {
                sdkLogFilterEnable.postValue(enable)
            }
            MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp())
                .setLogFilter(enable)
        }
    }
}
