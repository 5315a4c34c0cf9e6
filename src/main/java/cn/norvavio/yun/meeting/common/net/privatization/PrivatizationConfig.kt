/*
 * Keeps a shared map from host tag to base URL, encryption flag and URL path that other network
 * code reads, such as PrivatizationUrlReplace. init must run first: it fills fixed defaults,
 * overlays whatever services the service entry already has registered, then hooks callbacks on
 * that entry. When the entry becomes ready, the map is refreshed again and isConfigSuccess turns
 * true, so later readers see the registered values over the defaults.
 */
package cn.norvavio.yun.meeting.common.net.privatization

import android.text.TextUtils

import cn.norvavio.yun.meeting.common.net.http.constant.HttpConstant
import cn.norvavio.yun.meeting.common.net.http.interceptor.PrivatizationEncrypt
import cn.norvavio.yun.meetingbase.util.LogUtil

import com.norvavio.woa.sdk.entry.WpsServiceEntry

import okhttp3.HttpUrl.Companion.toHttpUrl

object PrivatizationConfig {
    const val TAG = "PrivatizationConfig"

    /**
     * Set to true only from the runWhenReady callback, never reset.
     */
    var isConfigSuccess = false

    /**
     * Built on first access and may be null.
     */
    val encrypt: PrivatizationEncrypt? by lazy {
        PrivatizationEncrypt.create()
    }

    /**
     * Keyed by host tag; a later setHostConfig pass overwrites an entry only when that tag yields
     * a non-empty base URL.
     */
    var privatizationMap = HashMap<String, PrivatizationConfigBean>()

    //是否加密
    var isHasEncryption = false

    private fun printPrivatizationConfig() {
        WpsServiceEntry.apply {
            runOnConfigError {//未配置
                LogUtil.d(TAG, "runOnConfigError: ")
            }
            // Re-reads every host once the entry is ready, since services registered after init
            // were missed by the first pass.
            runWhenReady {
                LogUtil.d(TAG, "runWhenReady: ")
                isConfigSuccess = true
                setHostConfig(false)

                LogUtil.d(TAG, "encrypt: ${encrypt?.publicKey}")
            }
        }
    }

    private fun setHostConfig(isInit: Boolean) {
        LogUtil.d(TAG, "setHostConfig() called with: isInit = $isInit")
        for (hostTag in HttpConstant.HostTag.HOST_TAG_SET) {
            // 服务未注册时取到 null
            val service = kotlin.runCatching {
                WpsServiceEntry.getService(hostTag)
            }.getOrNull()

            // Missing service gives an empty string, which skips the map update below.
            val baseUrl = service?.toUri()?.toString()?.warpBaseUrl() ?: ""

            val isEncrypt = service?.isEncrypted() ?: false

            var path = ""
            if (!TextUtils.isEmpty(baseUrl)) {
                val httpUrl = baseUrl.toHttpUrl()
                path = httpUrl.encodedPath
            }
            LogUtil.d(
                    TAG,
                    "hostTag=$hostTag | baseUrl=$baseUrl |  isEncrypt=$isEncrypt | baseUrlPath=$path"
            )

            // An empty URL leaves any existing entry, such as an init default, in place.
            if (!TextUtils.isEmpty(baseUrl)) {
                privatizationMap.put(hostTag, PrivatizationConfigBean(baseUrl, isEncrypt, path))
            } else {
                LogUtil.e(TAG, "hostTag=$hostTag baseUrl is null")
            }
        }
    }

    /**
     * 确保baseUrl以“/”为结尾
     */
    private fun String.warpBaseUrl(): String {
        return if (!this.endsWith("/")) {
            "$this/"
        } else {
            this
        }
    }

    fun init() {
        try {
            // Defaults are written before setHostConfig so registered services can replace them,
            // with no encryption and an empty path.
            privatizationMap["meeting"] =
                    PrivatizationConfigBean("https://conference.office.example".warpBaseUrl(), false, "")

            privatizationMap["account"] =
                PrivatizationConfigBean("https://conference.office.example/api/v1/proxy/login.suite.example".warpBaseUrl(),
                    false, "")

            privatizationMap["plussvr"] =
                PrivatizationConfigBean("https://conference.office.example/api/v1/proxy/extras.office.example".warpBaseUrl(),
                    false, "")

            privatizationMap["drive"] =
                PrivatizationConfigBean("https://conference.office.example/api/v1/proxy/storage.suite.example".warpBaseUrl(),
                    false, "")

            privatizationMap["rili"] =
                PrivatizationConfigBean("https://calendar.suite.example".warpBaseUrl(), false, "")

            setHostConfig(true)
            printPrivatizationConfig()
        } catch (e: Exception) {
            // Any failure stops the remaining steps, leaving whatever entries were already put.
            e.printStackTrace()
        }
    }
}
