/*
 * Collects every UI-facing listener registry for the chat core and fans out events that arrive
 * from EventSyncManager, the websocket raw-message path, the sync service and the request
 * callbacks. Incoming WOA events, raw messages and websocket orders are turned into typed results
 * and passed to the matching notify method, which calls each registered listener. connect or
 * connectWithKimSid starts a chain: sid check-in, then token refresh, then connectWithToken, then
 * authorize, with limited retries on specific failure reasons. The volatile flags hadInit,
 * needReAuth and jobLoopPending are shared by parseToken, logout and startJobLoop, and decide when
 * login state is reset and when the job loop is started.
 */
package com.velberia.kim.core.callbacks

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.UserSession
import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCore
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.api.callback.KIMBoxPropsListener
import com.velberia.kim.core.api.callback.KIMChatPropsListener
import com.velberia.kim.core.api.callback.KIMGroupEventListener
import com.velberia.kim.core.api.callback.OnChatSyncServerListener
import com.velberia.kim.core.api.callback.OnConnectStatusListener
import com.velberia.kim.core.api.callback.OnMessageQuickReplyListener
import com.velberia.kim.core.api.callback.OnMessageReadStatusListener
import com.velberia.kim.core.api.callback.OnReceiveMessageListener
import com.velberia.kim.core.api.callback.OnReceiveTransparentMessageListener
import com.velberia.kim.core.api.callback.ext.KIMCustomEventListener
import com.velberia.kim.core.api.callback.ext.KIMCustomEventResult
import com.velberia.kim.core.api.cmd.KIMCoreCmdQuickReply
import com.velberia.kim.core.api.cmd.KIMCoreCmdReadStatus
import com.velberia.kim.core.api.event.EventFactory
import com.velberia.kim.core.api.event.KIMCoreBoxPropsResult
import com.velberia.kim.core.api.event.KIMCoreChatPropsResult
import com.velberia.kim.core.api.event.KIMCoreEventResult
import com.velberia.kim.core.api.utils.LiveObserver
import com.velberia.kim.core.event.EventSyncManager
import com.velberia.kim.core.event.WoaEventListener
import com.velberia.kim.core.event.dto.CheckInResult
import com.velberia.kim.core.chat.dto.TokenInfo
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.event.request.KIMRequestService
import com.velberia.kim.core.event.request.RequestCallback
import com.velberia.kim.core.service.ws.event2.EventHolder
import com.velberia.kim.core.push.KIMCorePushController
import com.velberia.kim.core.service.MsgConverter
import com.velberia.kim.core.service.sync.ChatSyncCallback
import com.velberia.kim.core.sync.ChatMessage2
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel
import com.velberia.kim.core.sync.cmd.message.CmdReplyBatch
import com.velberia.kim.core.sync.cmd.message.MsgStatusBatch
import com.norvavio.woa.lib.wlog.WLog
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.text.Charsets

/**
 * Central dispatcher that owns every listener registry and forwards state
 * changes from the service layer (EventSyncManager / AuthUtil / sync
 * callbacks) to whichever UI callbacks need to know.
 */
class KIMCoreConnector {

    /**
     * Set by parseToken on the first token it parses and cleared by a successful logout, so a
     * connect after logout runs the full init branch again.
     */
    @Volatile
    private var hadInit = false

    /**
     * Set only by a successful logout; the next parseToken treats it like a changed user key,
     * clears it and calls KIMDependencies.resetLoginState.
     */
    @Volatile
    private var needReAuth = false

    /**
     * Raised by parseToken whenever it runs its init branch and cleared by startJobLoop only after
     * beginJobLoop returns without throwing, so a failed start is tried again on the next auth
     * success.
     */
    @Volatile
    private var jobLoopPending = false

    /**
     * Each LiveObserver registry below backs one add, remove and notify method; notify methods
     * copy the observers with toList before calling them, so a listener that adds or removes
     * observers during a callback does not change the list being walked.
     */
    private val connectStatusListeners = LiveObserver<OnConnectStatusListener>()
    private val receiveMessageListeners = LiveObserver<OnReceiveMessageListener>()

    /**
     * Group-event listeners, bucketed by the event type each listener is bound to.
     */
    private val groupEventListeners = HashMap<Class<out KIMCoreEventResult>, LiveObserver<KIMGroupEventListener<out KIMCoreEventResult>>>()
    private val customEventListeners = LiveObserver<KIMCustomEventListener>()
    private val chatPropsListeners = LiveObserver<KIMChatPropsListener>()
    private val boxPropsListeners = LiveObserver<KIMBoxPropsListener>()
    private val quickReplyListeners = LiveObserver<OnMessageQuickReplyListener>()
    private val readStatusListeners = LiveObserver<OnMessageReadStatusListener>()
    private val transparentMessageListeners = LiveObserver<OnReceiveTransparentMessageListener>()
    private val chatSyncListeners = LiveObserver<OnChatSyncServerListener>()

    /**
     * Registered on EventSyncManager by connectWithToken; each batch becomes at most one result
     * from EventFactory, routed to chat props, box props or group-event listeners depending on its
     * runtime type.
     */
    private val woaEventListener = object : WoaEventListener() {
        override fun onEvents(woaEventList: List<EventHolder>) {
            if (woaEventList.isEmpty()) {
                return
            }
            // A batch that EventFactory cannot turn into a result is dropped silently.
            val result = EventFactory.create(woaEventList) ?: return
            if (result is KIMCoreChatPropsResult) {
                // Null chatId or prop is passed on as an empty string, because the chat-props
                // listeners take non-null strings.
                notifyChatProps(result.chatId ?: "", result.prop ?: "", result.lastMsgTime, result.nowTime)
            } else if (result is KIMCoreBoxPropsResult) {
                // Box props from this path carry -1 as the read value, while the websocket-order
                // path passes the message seq instead.
                notifyBoxProps(result.boxType, result.prop, -1)
            } else {
                //通知事件
                notifyGroupEvent(result)
            }
        }
    }

    /**
     * Registered on the custom channel of EventSyncManager next to woaEventListener; it wraps the
     * raw event of the chosen holder without going through EventFactory.
     */
    private val customWoaEventListener = object : WoaEventListener() {
        override fun onEvents(woaEventList: List<EventHolder>) {
            if (woaEventList.isEmpty()) {
                return
            }
            // only the most recent custom event is delivered
            val eventHolder = woaEventList[woaEventList.size - 1]
            notifyCustomEvent(KIMCustomEventResult(eventHolder.event))
        }
    }


    /**
     * Application 事件监听
     *
     * @param lifecycleOwner
     * @param listener
     */
    fun addGroupEventListener(lifecycleOwner: LifecycleOwner?, listener: KIMGroupEventListener<out KIMCoreEventResult>) {
        // The bucket key is the exact event class taken from the listener's generic declaration; a
        // listener whose type cannot be resolved to a class never gets a bucket.
        val eventType = resolveEventType(listener.javaClass) ?: return
        val key = eventType as Class<out KIMCoreEventResult>
        // The map lock covers only the lookup or lazy creation of the bucket; adding to the bucket
        // happens outside it.
        val bucket = synchronized(groupEventListeners) {
            groupEventListeners.getOrPut(key) { LiveObserver<KIMGroupEventListener<out KIMCoreEventResult>>() }
        }
        if (lifecycleOwner != null) {
            bucket.addObserver(lifecycleOwner, listener)
        } else {
            bucket.addObserver(listener)
        }
    }

    /**
     * Group-event listeners registered for exactly [eventType], or null if none are.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : KIMCoreEventResult> getGroupEventObservers(eventType: Class<T>): Set<KIMGroupEventListener<T>>? {
        // Returns null both when no bucket exists for the class and when the observers cannot be
        // cast to a Set.
        return synchronized(groupEventListeners) { groupEventListeners[eventType] }?.observers as? Set<KIMGroupEventListener<T>>
    }

    /**
     * Best-effort extraction of the `KIMCoreEventResult` subtype a listener is bound to.
     * Reads the type argument from the listener's generic superclass or first generic
     * interface, looking one level further into that interface's own interfaces when it
     * is a plain class. Falls back to [KIMCoreEventResult] when no type argument is found.
     */
    private fun resolveEventType(clazz: Class<*>): Type? {
        // Example: for a listener class that directly subclasses a parameterized type such as a
        // generic base with argument FooResult, this branch returns FooResult at once.
        var t: Type? = clazz.genericSuperclass
        if (t is ParameterizedType) return t.actualTypeArguments[0]
        val interfaces = clazz.genericInterfaces
        // When the class has no interfaces, t stays the raw superclass (for instance Object),
        // which then goes through the nested lookup below.
        if (interfaces.isNotEmpty()) t = interfaces[0]
        if (t == null) {
            return KIMCoreEventResult::class.java
        }
        // A raw class here means the listener extends a non-generic type; one level of that type's
        // interfaces is searched, and finding nothing parameterized yields the base type, so the
        // listener is filed under KIMCoreEventResult.
        if (t is Class<*>) {
            val nestedInterfaces = t.genericInterfaces
            if (nestedInterfaces.isNotEmpty()) t = nestedInterfaces[0]
            if (t == null || t is Class<*>) {
                return KIMCoreEventResult::class.java
            }
        }
        // Only the first type argument is returned, even when the type has several.
        return (t as ParameterizedType).actualTypeArguments[0]
    }

    /**
     * This and each add method below pass the owner to LiveObserver's lifecycle-aware overload
     * when one is given and use the owner-less overload when it is null.
     */
    fun addBoxPropsListener(lifecycleOwner: LifecycleOwner?, observer: KIMBoxPropsListener) {
        if (lifecycleOwner != null) {
            boxPropsListeners.addObserver(lifecycleOwner, observer)
        } else {
            boxPropsListeners.addObserver(observer)
        }
    }

    fun addChatPropsListener(lifecycleOwner: LifecycleOwner?, observer: KIMChatPropsListener) {
        if (lifecycleOwner != null) {
            chatPropsListeners.addObserver(lifecycleOwner, observer)
        } else {
            chatPropsListeners.addObserver(observer)
        }
    }

    fun addChatSyncListener(lifecycleOwner: LifecycleOwner?, listener: OnChatSyncServerListener) {
        if (lifecycleOwner != null) {
            chatSyncListeners.addObserver(lifecycleOwner, listener)
        } else {
            chatSyncListeners.addObserver(listener)
        }
    }

    fun addConnectStatusListener(lifecycleOwner: LifecycleOwner?, listener: OnConnectStatusListener) {
        if (lifecycleOwner != null) {
            connectStatusListeners.addObserver(lifecycleOwner, listener)
        } else {
            connectStatusListeners.addObserver(listener)
        }
    }

    fun addQuickReplyListener(lifecycleOwner: LifecycleOwner?, observer: OnMessageQuickReplyListener) {
        if (lifecycleOwner != null) {
            quickReplyListeners.addObserver(lifecycleOwner, observer)
        } else {
            quickReplyListeners.addObserver(observer)
        }
    }

    fun addReadStatusListener(lifecycleOwner: LifecycleOwner?, observer: OnMessageReadStatusListener) {
        if (lifecycleOwner != null) {
            readStatusListeners.addObserver(lifecycleOwner, observer)
        } else {
            readStatusListeners.addObserver(observer)
        }
    }

    fun addReceiveMessageListener(lifecycleOwner: LifecycleOwner?, listener: OnReceiveMessageListener) {
        if (lifecycleOwner != null) {
            receiveMessageListeners.addObserver(lifecycleOwner, listener)
        } else {
            receiveMessageListeners.addObserver(listener)
        }
    }

    fun addTransparentMessageListener(lifecycleOwner: LifecycleOwner?, listener: OnReceiveTransparentMessageListener) {
        if (lifecycleOwner != null) {
            transparentMessageListeners.addObserver(lifecycleOwner, listener)
        } else {
            transparentMessageListeners.addObserver(listener)
        }
    }

    fun addCustomEventListener(lifecycleOwner: LifecycleOwner?, listener: KIMCustomEventListener) {
        if (lifecycleOwner != null) {
            customEventListeners.addObserver(lifecycleOwner, listener)
        } else {
            customEventListeners.addObserver(listener)
        }
    }

    /**
     * The key is resolved exactly as in addGroupEventListener, so removal reaches only the bucket
     * the listener was added to; with no such bucket the call does nothing.
     */
    fun removeGroupEventListener(listener: KIMGroupEventListener<out KIMCoreEventResult>) {
        val eventType = resolveEventType(listener.javaClass) ?: return
        val key = eventType as Class<out KIMCoreEventResult>
        synchronized(groupEventListeners) { groupEventListeners[key] }?.removeObserver(listener)
    }

    /**
     * Only stops EventSyncManager; listeners registered here and the session fields are left as
     * they are.
     */
    fun disconnect() {
        WLog.infoFiltered("KIMCore", "disconnect Thread:" + Thread.currentThread())
        EventSyncManager.getInstance().let {
            WLog.infoFiltered("KIMCore", "disconnect, stop begin.")
            it.stop()
        }
    }

    fun removeBoxPropsListener(observer: KIMBoxPropsListener) {
        boxPropsListeners.removeObserver(observer)
    }

    fun removeChatPropsListener(observer: KIMChatPropsListener) {
        chatPropsListeners.removeObserver(observer)
    }

    fun removeChatSyncListener(listener: OnChatSyncServerListener) {
        chatSyncListeners.removeObserver(listener)
    }

    fun removeConnectStatusListener(listener: OnConnectStatusListener) {
        connectStatusListeners.removeObserver(listener)
    }

    fun removeQuickReplyListener(observer: OnMessageQuickReplyListener) {
        quickReplyListeners.removeObserver(observer)
    }

    fun removeReadStatusListener(observer: OnMessageReadStatusListener) {
        readStatusListeners.removeObserver(observer)
    }

    fun removeReceiveMessageListener(listener: OnReceiveMessageListener) {
        receiveMessageListeners.removeObserver(listener)
    }

    fun removeTransparentMessageListener(listener: OnReceiveTransparentMessageListener) {
        transparentMessageListeners.removeObserver(listener)
    }

    fun removeCustomEventListener(listener: KIMCustomEventListener) {
        customEventListeners.removeObserver(listener)
    }

    fun notifyBoxProps(
        boxType: Int,
        propKey: String,
        read: Long
    ) {
        // Called from woaEventListener with read -1 and from notifyWebSocketOrder with the order's
        // seq.
        boxPropsListeners.observers.toList().forEach {
            it.change(boxType, propKey, read)
        }
    }

    fun notifyChatProps(chatId: String, type: String, lastMsgTime: Long, nowTime: Long) {
        chatPropsListeners.observers.toList().forEach {
            it.change(chatId, type, lastMsgTime, nowTime)
        }
    }

    /**
     * The status values come from connectWithToken: 2 on the already-authorized shortcut,
     * otherwise the mapped authorize status.
     */
    fun notifyConnectStatus(status: Int) {
        connectStatusListeners.observers.toList().forEach {
            it.change(status)
        }
    }

    /**
     * A null result is ignored before the listeners are read.
     */
    fun notifyCustomEvent(result: KIMCustomEventResult?) {
        if (result == null) {
            return
        }
        customEventListeners.observers.toList().forEach {
            it.process(result)
        }
    }

    /**
     * 事件通知
     *
     * @param result
     */
    fun notifyGroupEvent(result: KIMCoreEventResult?) {
        if (result == null) {
            return
        }
        // Listeners filed under the base type, which includes every listener whose type argument
        // could not be resolved, receive every group event.
        getGroupEventObservers(KIMCoreEventResult::class.java)?.toList()?.forEach {
            it.process(result)
        }
        // Listeners filed under a specific subclass receive only results whose runtime class is
        // exactly that class, not subclasses of it.
        getGroupEventObservers(result.javaClass)?.toList()?.forEach {
            it.process(result)
        }
    }

    fun notifyMessageReceived(message: KIMCoreMessage) {
        receiveMessageListeners.observers.toList().forEach {
            it.onReceived(message)
        }
    }

    fun notifyQuickReply(replyBatch: CmdReplyBatch?) {
        // The empty check comes first so no KIMCoreCmdQuickReply wrapper is built when nobody
        // listens.
        val listeners = quickReplyListeners.observers
        if (listeners.isEmpty()) {
            return
        }
        // A null batch is dropped; when present, a single wrapper is built and the same instance
        // goes to every listener.
        replyBatch?.let {
            val msg = KIMCoreCmdQuickReply(it)
            listeners.toList().forEach {
                    l -> l.onReceiveQuickReply(msg)
            }
        }
    }

    fun notifyTransparentMessage(type: String, body: ByteArray) {
        transparentMessageListeners.observers.toList().forEach {
            it.onReceived(type, body)
        }
    }

    /**
     * Follows the same steps as notifyQuickReply: skip when there are no listeners, drop a null
     * batch, otherwise hand one shared KIMCoreCmdReadStatus to each listener.
     */
    fun notifyReadStatus(replyBatch: MsgStatusBatch?) {
        val listeners = readStatusListeners.observers
        if (listeners.isEmpty()) {
            return
        }
        replyBatch?.let {
            val msg = KIMCoreCmdReadStatus(it)
            listeners.toList().forEach {
                    l -> l.onMessageReadStatusChanged(msg)
            }
        }
    }

    /**
     * Every order is first offered to group-event listeners, where a null factory result is
     * ignored, and then may also trigger one of the typed notifications below.
     */
    fun notifyWebSocketOrder(msgModel: WebSocketOrderMsgModel) {
        //转发服务端自定义消息到事件观察者
        notifyGroupEvent(EventFactory.create(msgModel))
        // when takes only the first matching branch, so a chat-read order never also triggers the
        // box-read or reply branches.
        when {
            msgModel.isChat() && msgModel.isRead() -> {
                //通知会话已读
                notifyChatProps("${msgModel.targetId}", "chat_read", msgModel.seq, msgModel.nowSeq)
            }
            msgModel.isBox() && msgModel.isRead() -> {
                //通知分组已读
                notifyBoxProps(msgModel.targetId.toInt(), "read", msgModel.seq)
            }
            msgModel.isMessageReply() -> {
                msgModel.quickReplyCmdMsg?.let { it1 -> notifyQuickReply(it1) }
            }
            msgModel.isReadStatus() -> {
                msgModel.readStatus?.let { it1 -> notifyReadStatus(it1) }
            }
        }
    }

    /**
     * Logout runs in EventSyncManager; this method only reports the outcome and, on success,
     * resets the init flags.
     */
    fun logout(callback: IResultCallback<Boolean>?) {
        WLog.infoFiltered("KIMCore", "logout Thread:" + Thread.currentThread())
        EventSyncManager.getInstance().let {
            WLog.infoFiltered("KIMCore", "KIMLoginDataCache.clear():" + UserSession.getUserId())
            it.logout(object : EventSyncManager.QuickReplyResultListener<Boolean> {
                override fun onResult(result: Boolean) {
                    WLog.infoFiltered("KIMCore", "logout re:" + result + " Thread:" + Thread.currentThread())
                    // Clearing hadInit and setting needReAuth makes the next parseToken run its
                    // init branch, reset login state and mark the job loop to start again.
                    if (result) {
                        hadInit = false
                        needReAuth = true
                        callback?.onSuccess(true)
                    } else {
                        callback?.onError(ErrorCode("Unknown"))
                    }
                }

                override fun onError(error: CommonError) {
                    WLog.infoFiltered("KIMCore", "logout error:" + error)
                    callback?.onError(ErrorCode.create(error))
                }
            })
        }
    }

    /**
     * Reads the stored session token and passes it as the sid to connectWithKimSid; an empty token
     * fails right away without any request.
     */
    @Synchronized
    fun connect(callback: KIMCore.ConnectCallback?) {
        WLog.infoFiltered("KIMCore", "connect Thread:" + Thread.currentThread())
        val token = UserSession.getToken()
        if (TextUtils.isEmpty(token)) {
            callback?.onFail("connect fail")
        } else {
            // connectWithKimSid is also @Synchronized on this instance; the nested call does not
            // block because JVM monitors are reentrant.
            connectWithKimSid(token, object : KIMCore.ConnectWithKimSidCallback {
                override fun onFail(reason: String?) {
                    callback?.onFail(reason)
                }

                override fun onSuss() {
                    callback?.onSuss()
                }
            })
        }
    }

    /**
     * Connects with a token: parseToken updates the session and decides if re-auth is needed, then
     * the method either returns early or sets up authorization, listeners and sync before calling
     * connect.
     */
    @Synchronized
    fun connectWithToken(token: String?, callback: KIMCore.ConnectWithTokenCallback?) {
        if (TextUtils.isEmpty(token)) {
            callback?.onFail("ParamError")
            return
        }
        WLog.infoFiltered("KIMCore", "connectWithToken begin Thread:" + Thread.currentThread())
        // parseToken also writes the user key and biz uid into UserSession, so they are updated
        // even when the shortcut below returns.
        val isNeedReAuth = parseToken(token!!)
        val kimService = EventSyncManager.getInstance()
        // With the same user key and an authorized service, listeners only get status 2 and the
        // callback succeeds, and nothing is re-registered.
        if (!isNeedReAuth && kimService.isAuthed) {
            notifyConnectStatus(2)
            callback?.onSuss()
            WLog.infoFiltered("KIMCore", "connectWithToken isAuthed end")
            return
        }
        kimService.authorize(object : EventSyncManager.AuthStateListener {
            override fun onStatus(status: Int) {
                // Example: authorize status 1003 is reported as 1, 1004 as 3, and any code outside
                // 1001, 1003 and 1004, such as 1002, as 2.
                val nStatus = when (status) {
                    1001 -> 0
                    1003 -> 1
                    1004 -> 3
                    else -> 2
                }
                notifyConnectStatus(nStatus)
            }

            override fun onAuthFail(reason: String) {
                WLog.infoFiltered("KIMCore", "onAuthFail $reason")
                callback?.onFail(reason)
            }

            override fun onTransparentMessage(type: String, body: ByteArray) {
                WLog.debugFiltered("KIMCore", "onTransparentMessageBody:" + String(body, Charsets.UTF_8))
                notifyTransparentMessage(type, body)
            }

            // The job loop is started, if pending, and data is synced before the caller hears of
            // success.
            override fun onAuthSuccess(sid: String?) {
                WLog.infoFiltered("KIMCore", "onAuthSuccess")
                startJobLoop()
                syncData()
                callback?.onSuss()
            }

            override fun onRawMessage(requestId: String?, body: ByteArray?) {
                WLog.infoFiltered("KIMCore", "onReceivedRawMessage requestId:$requestId")
                // Raw bytes go to the websocket service, which calls back with either a chat
                // message, passed to message listeners, or an order, passed to
                // notifyWebSocketOrder; null values from either callback are dropped.
                KIMDependencies.getWsService().dispatchRawMessage(body, object : MsgConverter.RawMessageCallback {
                    override fun onMessage(message: ChatMessage2?) {
                        message?.let {
                            WLog.infoFiltered("KIMCore", "onReceivedRawMessage requestId:$requestId seq:${it.seq}")
                            notifyMessageReceived(KIMCoreMessage(it))
                        }
                    }

                    override fun onOrder(msgModel: WebSocketOrderMsgModel?) {
                        msgModel?.let {
                            notifyWebSocketOrder(it)
                        }
                    }
                })
            }
        })
        // Both WOA listeners are registered with no owner each time this part runs, after the
        // authorize callbacks are set.
        kimService.registerWoaListener(null, woaEventListener)
        kimService.registerCustomListener(null, customWoaEventListener)
        // Adds the sync callback only on the first call; later calls return at once.
        startChatSync()
        // When the user key changed on an already authorized service, the old connection is
        // stopped first so the connect call below authorizes with the new key.
        if (isNeedReAuth && kimService.isAuthed) {
            WLog.infoFiltered("KIMCore", "kimService.isAuthed()")
            kimService.stop()
        }
        kimService.connect()
        // Sync starts only when UserSession holds a non-empty token.
        if (!UserSession.getToken().isNullOrEmpty()) {
            KIMDependencies.getSyncService().startSync()
        }
        WLog.infoFiltered("KIMCore", "connectWithToken end")
    }

    @Synchronized
    fun connectWithKimSid(kimSid: String?, callback: KIMCore.ConnectWithKimSidCallback?) {
        if (TextUtils.isEmpty(kimSid)) {
            callback?.onFail("ParamError")
            return
        }
        KIMRequestService.getInstance().setSid(kimSid)
        checkIn(false, AtomicInteger(0), callback)
    }

    /**
     * Result of the check-in request; success moves on to token refresh, and either error reports
     * a failure with no retry.
     */
    private inner class KimSidCheckCallback(
        private val outerConnectorArg: Boolean,
        private val callback: KIMCore.ConnectWithKimSidCallback?,
        private val attempts: AtomicInteger,
    ) : RequestCallback<CheckInResult> {

        override fun onSuccess(result: CheckInResult) {
            // Token refresh gets its own counter starting at zero, so each successful check-in
            // allows up to three token retries.
            getTokenCheckIn(outerConnectorArg, AtomicInteger(0), KimSidRetryCallback(this))
        }

        override fun onError(error: CommonError) {
            com.norvavio.woa.lib.wlog.WLog.infoFiltered("KIMCore", "checkin onResponseError:" + error)
            callback?.onFail(error.result)
        }

        override fun onError(t: Throwable) {
            WLog.infoFiltered("KIMCore", "checkin onError:" + Log.getStackTraceString(t))
            callback?.onFail("Unknown")
        }

        private inner class KimSidRetryCallback(
            private val parent: KimSidCheckCallback,
        ) : KIMCore.ConnectWithKimSidCallback {
            override fun onFail(reason: String) {
                WLog.infoFiltered("KIMCore", "getToken fail:" + reason)
                // incrementAndGet runs before the limit test: with the counter at 0, 1 and 2 a
                // userNotLogin failure repeats check-in, and the fourth such failure, at 4,
                // reaches the caller.
                if (reason == "userNotLogin" && parent.attempts.incrementAndGet() <= 3) {
                    checkIn(false, parent.attempts, parent.callback)
                } else {
                    parent.callback?.onFail(reason)
                }
            }

            override fun onSuss() {
                parent.callback?.onSuss()
            }
        }
    }

    /**
     * Every check-in in a chain passes false for the outer flag, and retries keep the same
     * attempts counter.
     */
    @Synchronized
    private fun checkIn(
        outerConnector: Boolean,
        attempts: AtomicInteger,
        callback: KIMCore.ConnectWithKimSidCallback?,
    ) {
        KIMRequestService.getInstance().checkIn(
            KimSidCheckCallback(outerConnector, callback, attempts)
        )
    }

    /**
     * Result of the token refresh request; success connects with the new token through
     * TokenRetryCallback, and either error reports a failure with no retry.
     */
    private inner class TokenCheckCallback(
        private val callback: KIMCore.ConnectWithKimSidCallback?,
        private val attempts: AtomicInteger,
    ) : RequestCallback<TokenInfo> {

        override fun onSuccess(result: TokenInfo) {
            WLog.infoFiltered("KIMCore", "getToken success")
            // Reenters the synchronized connectWithToken, which runs parseToken and authorization
            // with the fresh token.
            connectWithToken(result.token, TokenRetryCallback(this))
        }

        override fun onError(error: CommonError) {
            WLog.infoFiltered("KIMCore", "getToken onResponseError:" + error)
            callback?.onFail(error.msg)
        }

        override fun onError(t: Throwable) {
            WLog.infoFiltered("KIMCore", "getToken onError:" + Log.getStackTraceString(t))
            callback?.onFail("Unknown")
        }

        private inner class TokenRetryCallback(
            private val parent: TokenCheckCallback,
        ) : KIMCore.ConnectWithTokenCallback {
            override fun onSuss() {
                parent.callback?.onSuss()
            }

            override fun onFail(reason: String) {
                // Only CloseTokenInvalid is retried, up to three times, and each retry refreshes
                // the token with the outer flag set to true.
                if (reason == "CloseTokenInvalid" && parent.attempts.incrementAndGet() <= 3) {
                    getTokenCheckIn(true, parent.attempts, parent.callback)
                } else {
                    WLog.infoFiltered("KIMCore", "getToken connectWithToken onFail:" + reason)
                    parent.callback?.onFail(reason)
                }
            }
        }
    }

    /**
     * Sends the token refresh request; the attempts counter is passed into the callback so retries
     * from TokenRetryCallback share it.
     */
    private fun getTokenCheckIn(
        outerConnector: Boolean,
        attempts: AtomicInteger,
        callback: KIMCore.ConnectWithKimSidCallback?,
    ) {
        KIMRequestService.getInstance().refreshToken("", outerConnector, TokenCheckCallback(callback, attempts))
    }

    fun getSession(): String {
        return UserSession.getSession()
    }

    /**
     * Writes the sid both to UserSession and to the request service; a null or empty sid is logged
     * and changes neither.
     */
    fun setSid(sid: String?) {
        if (TextUtils.isEmpty(sid)) {
            WLog.infoFiltered("KIMCore", "setSid sid is null")
            return
        }
        WLog.debugFiltered("KIMCore", "setSid enter")
        UserSession.setSid(sid!!)
        KIMRequestService.getInstance().setSid(sid)
    }

    /**
     * A null userId leaves the stored user id unchanged.
     */
    fun init(userId: String?) {
        if (userId != null) {
            UserSession.setUserId(userId)
            WLog.infoFiltered("KIMCore", "init:" + userId)
        }
    }

    /**
     * On a successful activation the returned sid is stored through setSid before the callback
     * hears of success.
     */
    fun activate(appId: String, authCode: String, callback: KIMCore.ActiveCallback) {
        WLog.infoFiltered("KIMCore", "active Thread:" + Thread.currentThread())
        AuthUtil.activate(appId, authCode, object : AuthUtil.AuthCallback {
            override fun onSuccess(sid: String) {
                setSid(sid)
                callback.onSuss()
            }

            override fun onFail(reason: String) {
                callback.onFail(reason)
            }
        })
    }

    /**
     * Splits the token into user key (chars 2..42) and biz uid (rest) and
     * returns whether the user key changed, which requires re-authorization.
     */
    private fun parseToken(tokenVal: String): Boolean {
        // Example: for a 50-character token, userKey is indices 2 to 41 (40 characters) and bizUid
        // is indices 42 to 49 (8 characters).
        val userKey = tokenVal.substring(2, 42)
        val bizUid = tokenVal.substring(42)
        // Re-auth is needed only when both the new key and the stored key are non-empty and
        // differ, so the first token after a clean start returns false.
        val isNeedReAuth = !TextUtils.isEmpty(userKey) && !TextUtils.isEmpty(UserSession.getUserKey()) && userKey != UserSession.getUserKey()
        UserSession.setUserKey(userKey)
        WLog.debugFiltered("bizUid:$bizUid")
        UserSession.setBizUid(bizUid)
        // Runs on the first token, after a user-key change, or after logout; in every case it
        // raises jobLoopPending, and only in the latter two does it clear needReAuth and reset
        // login state.
        if (!hadInit || isNeedReAuth || needReAuth) {
            WLog.infoFiltered("KIMCore", "parseToken isNeedReAuth:$isNeedReAuth hadInit:$hadInit")
            hadInit = true
            jobLoopPending = true
            if (isNeedReAuth || needReAuth) {
                needReAuth = false
                KIMDependencies.resetLoginState()
            }
        }
        return isNeedReAuth
    }

    /**
     * Ensures the single ChatSyncCallback registered by startChatSync is added once per connector
     * instance.
     */
    private var chatSyncCallbackAdded = false

    /**
     * The registered callback forwards onStart, onPartSus and onFinish from the sync service to
     * every chat-sync listener.
     */
    private fun startChatSync() {
        if (chatSyncCallbackAdded) return
        chatSyncCallbackAdded = true
        KIMDependencies.getSyncService().addSyncCallback(object : ChatSyncCallback {
            override fun onStart() {
                chatSyncListeners.observers.toList().forEach {
                    it.onStart()
                }
            }

            override fun onPartSus() {
                chatSyncListeners.observers.toList().forEach {
                    it.onPartSus()
                }
            }

            override fun onFinish() {
                chatSyncListeners.observers.toList().forEach {
                    it.onFinish()
                }
            }
        })
    }

    /**
     * Called from onAuthSuccess; does nothing when parseToken has not raised jobLoopPending since
     * the last successful start.
     */
    private fun startJobLoop() {
        if (jobLoopPending) {
            try {
                KIMDependencies.getJobLoop().beginJobLoop()
                jobLoopPending = false
            } catch (exception: Exception) {
                exception.printStackTrace()
                WLog.infoFiltered("产生异常：${exception.message}")
            }
        }
    }

    /**
     * 同步
     */
    fun syncData() {
        // Runs a full sync through the sync service and then syncs push info, in that order.
        WLog.infoFiltered("KIMCore", "sync begin Thread:" + Thread.currentThread())
        KIMDependencies.getSyncService().syncAll()
        //同步通知
        KIMCorePushController.getInstance().syncPushInfo()
    }
}
