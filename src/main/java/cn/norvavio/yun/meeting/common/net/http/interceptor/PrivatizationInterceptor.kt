/*
 * Tunnels requests for hosts configured for encryption through one endpoint and turns encrypted
 * replies back into plain bodies. For such a host, when the shared PrivatizationEncrypt exists,
 * the original scheme, method, path and query are AES-encrypted into a header and the body is
 * AES-encrypted. The request is then POSTed to the host's base URL together with the algorithm and
 * the RSA-wrapped key, and a reply marked as encrypted has its body decrypted. All other requests,
 * and WebSocket requests when CommonApp.isBridge is set, pass through unchanged.
 */
@file:Suppress("DEPRECATION_ERROR")

package cn.norvavio.yun.meeting.common.net.http.interceptor

import android.util.Log
import cn.norvavio.yun.meeting.common.CommonApp
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig
import cn.norvavio.yun.meetingbase.net.MeetingHttpTag
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class PrivatizationInterceptor : Interceptor {

    private val TAG = "PrivatizationI"

    private fun proceed(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val hostTag = MeetingHttpTag.getHostTag(originalRequest.tag())
        val requestTag = MeetingHttpTag.getRequestTag(originalRequest.tag())
        if (CommonApp.isBridge && requestTag != null && "MeetingWebSocket" == requestTag) {
            return chain.proceed(originalRequest)
        }
        var baseUrl = ""
        var baseUrlPath = ""
        var isEncrypt = false;
        // A host tag with no config entry leaves isEncrypt false, so the request is sent as is.
        val privatizationConfigBean = PrivatizationConfig.privatizationMap.get(hostTag)
        if (privatizationConfigBean != null) {
            baseUrl = privatizationConfigBean.baseUrl
            isEncrypt = privatizationConfigBean.isEncrypt
            baseUrlPath = privatizationConfigBean.baseUrlPath
        }
        val encrypt = PrivatizationConfig.encrypt
        if (isEncrypt && encrypt != null) {
            // Strips the base path except its last character, so the api value keeps a leading
            // slash. With baseUrlPath "/api/" and path "/api/v1/users", substring(4) gives
            // "/v1/users".
            val old = if (baseUrlPath.isNotEmpty()) {
                originalRequest.url().encodedPath()
                    .substring(baseUrlPath.length - 1)
            } else {
                originalRequest.url().encodedPath()
            }
            // The server rebuilds the original call from this JSON, which travels AES-encrypted in
            // the API-Parameters header. A missing query becomes an empty string.
            val apiParams =
                """
           {
                "schema":       "${originalRequest.url().scheme()}",
                "method":       "${originalRequest.method()}",
                "api":          "${old}",
                "query_string": "${originalRequest.url().encodedQuery() ?: ""}"
            } 
        """.trimIndent()
            val originalBody = originalRequest.body()
            val privatizationBody =
                originalBody?.let {
                    // The body is written into a buffer to get its bytes, and the encrypted Base64
                    // text keeps the original content type.
                    val bufferedSink = Buffer()
                    it.writeTo(bufferedSink)
                    val bodyBytes = bufferedSink.readByteArray()
                    val encodeBodyStr = encrypt.aes256Encrypt(bodyBytes)
                    RequestBody.create(it.contentType(),encodeBodyStr)
                }

            // Every tunneled call becomes a POST to baseUrl. A request without a body gets an
            // empty JSON body, since POST requires one.
            val newRequest = originalRequest.newBuilder()
                .url(baseUrl)
                .post(privatizationBody ?: RequestBody.create(MediaType.parse("application/json;charset=utf-8"),""))
                .header("Encryption-Algorithm", encrypt.algorithm)
                .header("Encryption-Parameters", encrypt.encryptionParameters)
                .header("API-Parameters", encrypt.aes256Encrypt(apiParams))
                .build()

            val response = chain.proceed(newRequest)

            // Only an Encryption response header equal to "1" triggers decryption; other responses
            // keep their body as received.
            val isEnter = response.headers().get("Encryption") == "1"


            val responseBody = response.body()
            // Putting the original request back on the response lets callers see the URL and
            // method they asked for rather than the tunnel endpoint.
            val builder = response.newBuilder().request(originalRequest)
            // 解密响应体内容
            if (isEnter && responseBody != null) {
                // string() consumes the body, so a new ResponseBody holding the decrypted text
                // replaces it.
                val encryBodyString = responseBody.string()
                val bodyString = encrypt.aes256Decrypt(encryBodyString)
                Log.d(TAG, "url = ${originalRequest.url()}")
                Log.d(TAG, "decryptedBodyLength = ${bodyString?.length}")
                builder.body(
                    ResponseBody.create(
                        responseBody.contentType(),
                        bodyString
                    )
                )
            }
            return builder.build()
        } else {
            return chain.proceed(originalRequest)
        }
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        return proceed(chain)
    }

}
