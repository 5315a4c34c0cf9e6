package com.velberia.kim.core.repository

import com.google.gson.Gson
import com.google.protobuf.Message
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.event.request.HttpClientHelper
import com.velberia.kim.core.event.request.KIMRequestService
import com.velberia.kim.core.service.http.CommonErrorException
import com.google.protobuf.InvalidProtocolBufferException
import com.google.protobuf.util.JsonFormat
import com.velberia.kim.proto.kim.chat.v3.ChatType
import com.norvavio.woa.sdk.entry.WpsServiceEntry
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Calls to the IM REST server (the woa service) for the repositories, with the request service's
 * session cookie and csrf pair. A non-2xx answer throws CommonErrorException with the server's
 * result code (5xx: "NetworkError", which send jobs retry); no answer throws IOException.
 */
internal object ImApi {
    private val gson = Gson()

    fun call(method: String, path: String, json: String? = null): String {
        val base = WpsServiceEntry.woaService?.baseUrl ?: throw IOException("no woa service")
        val headers = KIMRequestService.getInstance().buildHeaders()
        val body = json?.toRequestBody(HttpClientHelper.JSON_MEDIA_TYPE)
        val request = Request.Builder().url(base + path).headers(HttpClientHelper.toHeaders(headers))
            .method(method, if (body == null && (method == "POST" || method == "PUT")) ByteArray(0).toRequestBody() else body)
            .build()
        HttpClientHelper.getInstance().getClient().newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                return text
            }
            if (response.code >= 500) {
                throw CommonErrorException("NetworkError", "server answered ${response.code}")
            }
            val error = try {
                gson.fromJson(text, CommonError::class.java)
            } catch (e: RuntimeException) {
                null
            }
            throw CommonErrorException(error?.result ?: "Unknown", error?.msg)
        }
    }

    /** The types an answer's Any fields hold (a chat's info: its one-to-one or group facts). */
    private val anyTypes = JsonFormat.TypeRegistry.newBuilder().add(ChatType.getDescriptor().messageTypes).build()

    @Suppress("UNCHECKED_CAST")
    fun <T : Message> proto(method: String, path: String, json: String?, builder: Message.Builder): T {
        val text = call(method, path, json)
        try {
            JsonFormat.parser().usingTypeRegistry(anyTypes).ignoringUnknownFields().merge(text, builder)
        } catch (e: InvalidProtocolBufferException) {
            throw CommonErrorException("Unknown", "unreadable answer to $path")
        }
        return builder.build() as T
    }

    fun <T> gson(method: String, path: String, json: String?, clazz: Class<T>): T {
        return gson.fromJson(call(method, path, json), clazz)
            ?: throw CommonErrorException("Unknown", "empty answer to $path")
    }

    fun toJson(value: Any): String = gson.toJson(value)

    /** The error a repository callback gets for a failed call. */
    fun errorOf(e: Throwable): CommonError = when (e) {
        is CommonErrorException -> CommonError(e.errorCode, e.msg)
        is IOException -> CommonError("NetworkError", e.message ?: "network error")
        else -> CommonError("Unknown", e.message ?: e.toString())
    }
}
