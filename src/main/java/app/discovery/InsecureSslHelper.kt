/*
 * Builds, once when the object is first used, a single dynamic proxy that accepts every hostname
 * check and every certificate trust check, and wraps it in an SSL context whose socket factory
 * shares that proxy. applyInsecureSsl installs that one proxy and factory on each
 * HttpsURLConnection passed in, but only while UnsafeHttpsConfig allows unsafe HTTPS. The settings
 * only affect a connect that happens after the call.
 */
package app.discovery

import config.UnsafeHttpsConfig
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * SSL配置帮助类
 *
 * <p>提供SSL/TLS连接的配置选项。主要功能包括：
 * <ul>
 *   <li>信任所有证书的SSL套接字工厂</li>
 *   <li>允许所有主机名的验证器</li>
 *   <li>统一的HttpsURLConnection配置方法</li>
 * </ul></p>
 *
 * <p><b>安全性提示：</b>此类提供的是不安全的SSL配置，仅在配置允许不安全HTTPS时生效。</p>
 */
object InsecureSslHelper {
    /**
     * 同时实现HostnameVerifier和X509TrustManager的代理，
     * 允许所有主机名并信任所有证书
     */
    val trustAllProxy: Any = Proxy.newProxyInstance(
        HostnameVerifier::class.java.classLoader,
        arrayOf<Class<*>>(HostnameVerifier::class.java, X509TrustManager::class.java),
        TrustAllHandler
    )

    /**
     * SSL套接字工厂
     *
     * <p>使用信任所有证书的X509TrustManager配置SSL上下文。
     * 生成的套接字工厂将接受任何证书，包括：
     * <ul>
     *   <li>过期证书</li>
     *   <li>自签名证书</li>
     *   <li>证书链不完整</li>
     *   <li>证书信任链错误</li>
     * </ul></p>
     */
    val socketFactory = SSLContext.getInstance("SSL").let {
        // The cast to TrustManager works because the proxy also implements X509TrustManager.
        // Passing null key managers means no client certificate is offered.
        it.init(null, arrayOf<TrustManager>(trustAllProxy as TrustManager), SecureRandom())
        it.socketFactory
    }

    /**
     * 信任所有证书与主机名的代理处理器
     */
    private object TrustAllHandler : InvocationHandler {
        /**
         * The trust checks checkClientTrusted and checkServerTrusted land in the else branch and
         * return null without throwing, which the trust manager contract treats as acceptance.
         */
        @Throws(Throwable::class)
        override fun invoke(proxy: Any?, method: Method, args: Array<Any>?): Any? {
            // Object.hashCode / toString / equals 等交给InsecureSslHelper处理
            if (method.declaringClass == Any::class.java) {
                // Object methods go to InsecureSslHelper itself, so the proxy's hashCode, equals
                // and toString are those of the helper object. The spread passes equals' single
                // argument through.
                return if (args == null) method.invoke(InsecureSslHelper) else method.invoke(InsecureSslHelper, *args)
            }
            // 统一注入“信任所有”行为
            return when (method.name) {
                "getAcceptedIssuers" -> arrayOf<X509Certificate>()
                "verify" -> true
                else -> null
            }
        }
    }

    /**
     * 在允许不安全HTTPS时，为HTTPS URL连接应用不安全的SSL配置
     *
     * <p>此方法会：
     * <ul>
     *   <li>设置信任所有证书的套接字工厂</li>
     *   <li>设置允许所有主机名的验证器</li>
     *   <li>应用到指定的HttpsURLConnection实例</li>
     * </ul></p>
     *
     * <p><b>警告：</b>此方法降低了SSL连接的安全性，请确保在安全的环境中使用。</p>
     *
     * @param conn 要配置的HTTPS URL连接，不能为null
     */
    @JvmStatic
    fun applyInsecureSsl(conn: HttpsURLConnection) {
        // When the flag is off, the connection keeps whatever verifier and socket factory it
        // already had.
        if (UnsafeHttpsConfig.isAllowUnsafeHttps()) {
            conn.hostnameVerifier = trustAllProxy as HostnameVerifier
            conn.sslSocketFactory = socketFactory
        }
    }
}
