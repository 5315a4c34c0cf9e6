package com.velberia.kim.core.event

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonParser
import com.google.protobuf.ByteString
import com.velberia.kim.core.UserSession
import com.velberia.kim.core.api.utils.LiveObserver
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.event.request.HttpClientHelper
import com.velberia.kim.core.event.request.KIMRequestService
import com.velberia.kim.core.service.ws.event2.EventHolder
import com.velberia.kim.core.repository.ImApi
import com.velberia.kim.core.util.DeviceUtil2
import com.velberia.kim.core.utils.KIMThreadManager
import com.velberia.kim.proto.comet.protocol.v3.ProtocolType
import com.velberia.kim.core.service.ws.event.KIMEventStreamManager
import com.velberia.kim.core.service.ws.WebSocketRequestManager
import com.velberia.kim.core.ws.send.BaseSender
import com.velberia.kim.proto.google.rpc.Code
import com.norvavio.woa.lib.wlog.WLog
import com.norvavio.woa.sdk.entry.WpsServiceEntry
import com.velberia.kim.core.chat.dto.UploadUrlResponse
import com.velberia.kim.core.net.progress.ProgressListener
import com.velberia.kim.core.network.progress.ProgressRequestBody
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString
import java.util.UUID

/**
 * The IM long connection: one websocket to the IM server ("/api/v3/im/ws" on the woa service).
 * Every frame is a protobuf InvokeRequest; its method says what it carries. The client opens
 * with "auth" (args: {"user_key","biz_uid"} as JSON); the server answers "auth" with
 * {"result":"ok","sid":...} or closes with the reason. It then pushes "msg" (a ChatMsg), "cmd"
 * (a CmdMsg order), "event" (an Event, applied through the event stream manager) and
 * "transparent/<type>" (an opaque body); "logout" asks
 * the server to drop this device's session. Requests that want an answer (the event stream
 * queries) go as "req/<reqId>" wrapping their own frame, answered by "resp/<reqId>/<rpc code>".
 * Status codes to the AuthStateListener: 1001 connecting, 1003 connected, 1002 authorised, 1004
 * disconnected.
 */
class EventSyncManager private constructor() : BaseSender.Config {

    interface AuthStateListener {
        fun onStatus(status: Int)
        fun onAuthFail(reason: String)
        fun onTransparentMessage(type: String, body: ByteArray)
        fun onAuthSuccess(sid: String?)
        fun onRawMessage(requestId: String?, body: ByteArray?)
    }

    interface QuickReplyResultListener<T> {
        fun onResult(result: T)
        fun onError(error: CommonError)
    }

    /** Whether the connection is open and authorised; read as isAuthed. */
    @Volatile
    var isAuthed: Boolean = false
        private set

    @Volatile
    private var authStateListener: AuthStateListener? = null

    @Volatile
    private var webSocket: WebSocket? = null

    @Volatile
    private var pendingLogout: QuickReplyResultListener<Boolean>? = null

    private val woaListeners = LiveObserver<WoaEventListener>()
    private val customListeners = LiveObserver<WoaEventListener>()
    private val connectionListeners = LiveObserver<Runnable>()

    fun authorize(listener: AuthStateListener) {
        authStateListener = listener
    }

    fun registerWoaListener(owner: LifecycleOwner?, listener: WoaEventListener) {
        if (owner != null) woaListeners.addObserver(owner, listener) else woaListeners.addObserver(listener)
    }

    fun registerCustomListener(owner: LifecycleOwner?, listener: WoaEventListener) {
        if (owner != null) customListeners.addObserver(owner, listener) else customListeners.addObserver(listener)
    }

    /** Run each time the connection becomes authorised. */
    fun addConnectionListener(listener: Runnable) {
        connectionListeners.addObserver(listener)
    }

    override fun isConnected(): Boolean = isAuthed

    /** A request frame goes as "req/<reqId>"; its answer comes back as "resp/<reqId>/<rpc code>". */
    override fun write(reqId: String, frame: ByteArray): Boolean = webSocket?.send(frame("req/$reqId", frame)) ?: false

    /** Whether this device is signed in on the connection, so its push token can be registered. */
    fun isSyncEnabled(): Boolean = isAuthed

    /** Registers this device's push token (and the launcher class for badges) with the IM server. */
    fun updatePushInfo(type: String?, token: String?, launcherClz: String, listener: QuickReplyResultListener<Boolean>) {
        KIMThreadManager.getInstance().getExecutor().execute {
            try {
                val body = mapOf("type" to type, "token" to token, "badge_class" to launcherClz,
                    "device_id" to DeviceUtil2.getAndroidId())
                ImApi.call("PUT", "/api/v3/push/devices", ImApi.toJson(body))
                listener.onResult(true)
            } catch (e: Exception) {
                listener.onError(ImApi.errorOf(e))
            }
        }
    }

    /** Asks the IM server where a file of this size and media type may be sent. */
    fun requestUploadUrl(size: Int, mediaType: String, listener: QuickReplyResultListener<UploadUrlResponse>) {
        KIMThreadManager.getInstance().getExecutor().execute {
            try {
                val body = ImApi.toJson(mapOf("size" to size, "media_type" to mediaType))
                listener.onResult(ImApi.gson("POST", "/api/v3/mime/upload/url", body, UploadUrlResponse::class.java))
            } catch (e: Exception) {
                listener.onError(ImApi.errorOf(e))
            }
        }
    }

    /** A call (not yet run) sending the file to the store unit, reporting the bytes written. */
    fun uploadFile(storeUnit: UploadUrlResponse.StoreUnit, file: File, listener: ProgressListener): Call {
        val total = file.length()
        val body = ProgressRequestBody(file.asRequestBody("application/octet-stream".toMediaTypeOrNull()),
            object : com.velberia.kim.core.network.progress.ProgressListener {
                override fun onProgress(current: Long, total: Long, done: Boolean) = listener.onProgress(current, total, done)
            })
        val request = Request.Builder().url(storeUnit.url).headers(HttpClientHelper.toHeaders(storeUnit.headers.orEmpty()))
            .method(storeUnit.method ?: "PUT", body).build()
        WLog.infoFiltered("EventSyncManager", "uploadFile ${file.name} size:$total")
        return HttpClientHelper.getInstance().getClient().newCall(request)
    }

    @Synchronized
    fun connect() {
        if (webSocket != null) {
            return
        }
        val base = WpsServiceEntry.woaService?.baseUrl ?: return
        val request = Request.Builder().url("$base/api/v3/im/ws").build()
        authStateListener?.onStatus(1001)
        webSocket = HttpClientHelper.getInstance().getClient().newWebSocket(request, SocketListener())
    }

    /** Closes the connection; listeners and the session stay. */
    @Synchronized
    fun stop() {
        val ws = webSocket ?: return
        webSocket = null
        isAuthed = false
        ws.close(1000, "stop")
        val l = pendingLogout
        pendingLogout = null
        l?.onError(CommonError("NetworkError", "connection closed"))
        authStateListener?.onStatus(1004)
    }

    /** Asks the server to end this session; the listener hears whether it did. */
    fun logout(listener: QuickReplyResultListener<Boolean>) {
        val ws = webSocket
        if (ws == null || !isAuthed) {
            listener.onResult(true)
            return
        }
        pendingLogout = listener
        if (!ws.send(frame("logout", ByteArray(0)))) {
            pendingLogout = null
            listener.onError(CommonError("NetworkError", "connection closed"))
        }
    }

    private fun frame(method: String, args: ByteArray) = ProtocolType.InvokeRequest.newBuilder()
        .setMethod(method).setArgs(ByteString.copyFrom(args)).build().toByteArray().toByteString()

    /** Core events the event stream has applied: to the core listeners. */
    fun onCoreEvents(events: List<EventHolder>) {
        woaListeners.observers.toList().forEach { it.onEvents(events) }
    }

    /** Events for the app (not core): to the custom listeners. */
    fun onNotCoreEvents(events: List<EventHolder>) {
        customListeners.observers.toList().forEach { it.onEvents(events) }
    }

    private inner class SocketListener : WebSocketListener() {
        /** Waits for connect() to have stored the socket: its callbacks may start before newWebSocket returns. */
        private fun current(ws: WebSocket) = synchronized(this@EventSyncManager) { ws === webSocket }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (!current(webSocket)) return
            authStateListener?.onStatus(1003)
            val auth = "{\"user_key\":\"${UserSession.getUserKey()}\",\"biz_uid\":\"${UserSession.getMid()}\"}"
            webSocket.send(frame("auth", auth.toByteArray()))
        }

        override fun onMessage(webSocket: WebSocket, bytes: okio.ByteString) {
            if (!current(webSocket)) return
            val request = try {
                ProtocolType.InvokeRequest.parseFrom(bytes.toByteArray())
            } catch (e: Exception) {
                WLog.infoFiltered("EventSyncManager", "bad frame: ${e.message}")
                return
            }
            val args = request.args.toByteArray()
            when {
                request.method == "auth" -> onAuthReply(String(args))
                request.method == "logout" -> {
                    val l = pendingLogout
                    pendingLogout = null
                    stop()
                    l?.onResult(true)
                }
                request.method == "msg" || request.method == "cmd" ->
                    authStateListener?.onRawMessage(UUID.randomUUID().toString(), bytes.toByteArray())
                request.method == "event" -> KIMEventStreamManager.instance.handlePushMessage(args)
                request.method.startsWith("resp/") -> request.method.split("/").let {
                    WebSocketRequestManager.getInstance().onResponse(it[1], Code.forNumber(it[2].toInt()) ?: Code.UNKNOWN, args)
                }
                request.method.startsWith("transparent/") ->
                    authStateListener?.onTransparentMessage(request.method.substring("transparent/".length), args)
            }
        }

        private fun onAuthReply(body: String) {
            val reply = JsonParser.parseString(body).asJsonObject
            if ("ok" != reply.get("result")?.asString) {
                return
            }
            val sid = reply.get("sid")?.asString
            if (!sid.isNullOrEmpty()) {
                UserSession.setSid(sid)
                KIMRequestService.getInstance().setSid(sid)
            }
            isAuthed = true
            authStateListener?.onStatus(1002)
            authStateListener?.onAuthSuccess(sid)
            connectionListeners.observers.toList().forEach { it.run() }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            onClosed(webSocket, code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (!current(webSocket)) return
            val wasAuthed = isAuthed
            this@EventSyncManager.webSocket = null
            isAuthed = false
            val l = pendingLogout
            pendingLogout = null
            l?.onError(CommonError("NetworkError", "connection closed"))
            authStateListener?.onStatus(1004)
            if (!wasAuthed) {
                authStateListener?.onAuthFail(reason.ifEmpty { "Unknown" })
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            WLog.infoFiltered("EventSyncManager", "connection failed: ${t.message}")
            onClosed(webSocket, 1006, "NetworkError")
        }
    }

    companion object {
        private val INSTANCE by lazy { EventSyncManager() }

        @JvmStatic
        fun getInstance(): EventSyncManager = INSTANCE

        @JvmStatic
        fun instance(): EventSyncManager = INSTANCE
    }
}
