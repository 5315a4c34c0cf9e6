/*
 * Rewrites the Cache-Control of each outgoing request according to whether the device has a
 * network connection, then passes it down the chain.
 */
package cn.norvavio.yun.meeting.common.net.http.interceptor

import cn.norvavio.yun.meetingbase.util.NetUtil
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class WriteCacheControlInterceptor : Interceptor {

    // max-stale 设置过期缓存的最大时间为一天
    private val CACHE_STALE_SEC = (60 * 60 * 24).toLong()

    override fun intercept(chain: Interceptor.Chain): Response {
        val orginalRequest = chain.request()
        // Online, the request's own cache policy is written out as its Cache-Control header.
        // Offline, CacheControl.FORCE_CACHE limits OkHttp to cached responses, so a request with
        // no usable cache entry gets a 504 instead of reaching the network. CACHE_STALE_SEC is 60
        // * 60 * 24 = 86400 seconds.
        val modifiedRequest: Request = if (NetUtil.isUsingNetwork()) {
            // 有网络用我们定义的策略
            val cacheControl = orginalRequest.cacheControl.toString()
            orginalRequest.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .build()
        } else {
            // 没有网络，强制从缓存读取
            orginalRequest.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-age=0, max-stale=$CACHE_STALE_SEC")
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
        }

        return chain.proceed(modifiedRequest)
    }
}
