/*
 * Resolves the RTC audio and video configuration from one of three sources: a configuration passed
 * in, a JSON copy kept in SharedPreferences, or a default read from a JSON asset. initRtcConfig
 * drives the flow: a non-null argument is persisted and used; otherwise the cached JSON is parsed,
 * and if that gives nothing the asset default is loaded. Parse errors are caught and treated as
 * absent, so an unreadable cache falls through to the default. After resolution, the audio and
 * video parts are passed on to DevelopDataHelper.
 */
package cn.norvavio.yun.meeting.common.debug.config

import android.content.Context
import cn.norvavio.yun.meeting.common.debug.DeviceCheckHelper
import cn.norvavio.yun.meeting.common.debug.bean.RtcConfigBean
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meeting.common.util.AssetFileUtils
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.GsonUtils
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.SharedPrefsUtils

/**
 * RTC音视频配置管理类
 *
 */
class RtcConfigManager {
    companion object {
        const val TAG = "RtcConfigManager"
        const val SP_RTC_CONFIG = "sp_rtc_config"

        @JvmStatic
        fun getInstance(): RtcConfigManager {
            // Returns the one instance that the holder object creates on its first access.
            return RtcConfigManagerHolder.instance
        }
    }

    /**
     * 获取缓存的音视频配置
     */
    private fun getCacheRtcConfig(): RtcConfigBean? {
        val json = SharedPrefsUtils.getStringPreference(AppUtil.getApp(), SP_RTC_CONFIG)
        LogUtil.d(TAG, "getCacheRtcConfig | 缓存配置=$json")
        var rtcConfigBean :RtcConfigBean? = null
        // A missing preference skips parsing. Malformed JSON is caught below and also yields null,
        // which makes initRtcConfig fall back to the asset default.
        if (json != null) {
            try {
                rtcConfigBean = GsonUtils.fromJson(json, RtcConfigBean::class.java)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
        LogUtil.d(TAG, "getCacheRtcConfig | 解析的缓存配置=$rtcConfigBean")

        return rtcConfigBean
    }

    private fun getConfigJsonFileNameByDeviceModel() :String {
        // The asset name depends on a DeviceCheckHelper check: when it returns true the
        // alternative file is read, otherwise the general one.
        return if (DeviceCheckHelper.getInstance().isMiTVANSP0())
            "rtc_config_rooms_a55.json"
        else
            "rtc_config_rooms.json"
    }

    /**
     * 获取默认的音视频配置
     */
    private fun getDefaultRtcConfig(): RtcConfigBean {
        val json = getJsonStrFromAsset(AppUtil.getApp(), getConfigJsonFileNameByDeviceModel())
        LogUtil.d(TAG, "getDefaultRtcConfig | 获取默认的配置=$json")
        var rtcConfigBean :RtcConfigBean? = null
        try {
            rtcConfigBean = GsonUtils.fromJson(json, RtcConfigBean::class.java)
        }catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil.d(TAG, "getDefaultRtcConfig | 解析的默认配置=$rtcConfigBean")

        // This method never returns null: if the asset JSON cannot be parsed, a freshly
        // constructed RtcConfigBean is returned instead.
        return rtcConfigBean ?: RtcConfigBean()
    }

    private fun getJsonStrFromAsset(context: Context, fileName :String): String {
        val jsonStr = AssetFileUtils.getJsonStr(context, fileName)
        return jsonStr
    }

    /**
     * 缓存音视频配置
     */
    fun cacheRtcConfig(rtcConfigBean: RtcConfigBean) {
        LogUtil.d(TAG, "cacheRtcConfig | 缓存配置配置=$rtcConfigBean")
        val json = GsonUtils.toJson(rtcConfigBean)
        SharedPrefsUtils.setStringPreference(AppUtil.getApp(), SP_RTC_CONFIG, json)
    }

    /**
     * 初始化 rtc 配置
     * 如果入参有值则优先使用入参的配置，否则使用缓存的；如果缓存没有，则用默认的.
     */
    fun initRtcConfig(rtcConfigBean: RtcConfigBean?): RtcConfigBean? {
        LogUtil.d(TAG, "initRtcConfig | 下发配置 rtcConfigBean=$rtcConfigBean")
        var realRtcConfig :RtcConfigBean? = rtcConfigBean
        if (realRtcConfig == null) {
            LogUtil.d(TAG, "initRtcConfig | 读取缓存配置")
            realRtcConfig = getCacheRtcConfig()
        }else {
            LogUtil.d(TAG, "initRtcConfig | 缓存配置")
            // Persisting the passed configuration means a later call with null picks it up from
            // the cache instead of the asset default.
            cacheRtcConfig(realRtcConfig)
        }
        if (realRtcConfig == null) {
            LogUtil.d(TAG, "initRtcConfig | 没有缓存配置，取默认配置")
            realRtcConfig = getDefaultRtcConfig()
        }
        // By this point realRtcConfig is non-null, because getDefaultRtcConfig always returns a
        // bean, so the value returned below is never null despite the nullable return type.
        LogUtil.d(TAG, "initRtcConfig | 初始化音频配置，audioConfigBean=${realRtcConfig.audioConfigBean}")
        DevelopDataHelper.getInstance().initAudioConfig(AppUtil.getApp(), realRtcConfig.audioConfigBean)
        LogUtil.d(TAG, "initRtcConfig | 初始化视频配置，VideoConfigBean=${realRtcConfig.videoConfigBean}")
        DevelopDataHelper.getInstance().initVideoConfig(AppUtil.getApp(), realRtcConfig.videoConfigBean)

        return realRtcConfig
    }


    /**
     * 单例管理器
     */
    object RtcConfigManagerHolder {
        val instance = RtcConfigManager()
    }
}
