/*
 * Keeps a concurrent in-memory cache of the highest offset per event stream, backed by offset
 * records in the chat repository, and sends events to processors registered per event type. Pushed
 * events enter through handlePushMessage, which compares the event's prev with the local offset to
 * either process it at once or resync the chat or personal stream. processEvents drops events at
 * or below the cached offset, groups the rest by stream and by core or non-core consumer type,
 * raises the cached offsets, and dispatches core events to their processor and then to the sync
 * manager. It persists offsets last. fetchEvent and getEventMaxOffset send queries over the long
 * connection through one request helper that turns replies and failures into callback calls.
 */
package com.velberia.kim.core.service.ws.event

import com.google.protobuf.InvalidProtocolBufferException
import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.event.EventSyncManager
import com.velberia.kim.core.service.ws.event2.EventDispatcher
import com.velberia.kim.core.service.ws.event2.EventHolder
import com.velberia.kim.core.service.ws.event2.EventKind
import com.velberia.kim.core.service.ws.event2.toEventKind
import com.velberia.kim.core.model.entity.OffsetRecord
import com.velberia.kim.core.service.ws.event.chat.KIMEventStreamChatProcessor
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.Event
import com.velberia.kim.proto.event.v3.EventTypeOuterClass
import com.velberia.kim.proto.kim.event.v3alpha1.KimEventType
import com.velberia.kim.proto.google.rpc.Code
import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.ext.KIMEventStreamCallback
import com.velberia.kim.core.api.callback.ext.KIMEventStreamMaxOffsetCallback
import com.velberia.kim.core.ws.send.RequestSender
import com.velberia.kim.proto.event.v3.EventTypeOuterClass.EventType
import com.norvavio.woa.lib.wlog.WLog
import com.norvavio.woa.service.websocket.eventstream.person.KIMEventStreamPersonalProcessor
import java.util.concurrent.ConcurrentHashMap

class KIMEventStreamManager {

    /**
     * Highest known offset per stream, filled lazily by getLocalOffset; once an entry exists,
     * updateOffsets only ever raises it.
     */
    var offsets: MutableMap<EventKind, Long> = ConcurrentHashMap()

    /**
     * One dispatcher per event type, so registering the same type again replaces the earlier one.
     */
    var processors: MutableMap<EventType, EventDispatcher<*>> = ConcurrentHashMap()

    var keys: MutableSet<EventKind> = HashSet()

    companion object {
        private const val TAG = "KIMEventStreamManager"
        // The singleton is built under a lock on the first read of instance.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KIMEventStreamManager() }
        val instance: KIMEventStreamManager by instanceLazy
    }

    /**
     * Checks memory first, and on a miss reads the stored record, keyed by type number and chat id
     * for chat streams and by type number alone for personal ones. A found value is cached. A
     * stream with no record returns 0 and stays uncached, so the next call reads the repository
     * again.
     */
    fun getLocalOffset(kind: EventKind): Long {
        val cached = offsets[kind]
        if (cached != null) {
            return cached
        }
        val chatRepository = KIMDependencies.getChatRepository()
        val localOffset: Long?
        localOffset = when (kind) {
            is EventKind.Chat -> {
                val record = chatRepository.findOffsetRecord(kind.eventType.number, kind.chatId.toString())
                record?.offset
            }
            is EventKind.Personal -> {
                val record = chatRepository.findOffsetRecord(kind.eventType.number)
                record?.offset
            }
            else -> null
        }
        if (localOffset != null) {
            offsets[kind] = localOffset
        }
        return localOffset ?: 0
    }

    /**
     * The processor's onBatchEnd is called right after it is stored.
     */
    fun <T : EventDispatcher<*>> registerProcessor(processor: T, eventType: EventType) {
        processors[eventType] = processor
        processor.onBatchEnd()
    }

    /**
     * With save true, an event passes only if its offset is above the cached one for its stream,
     * or above 0 if nothing is cached; with a cached 10, offset 11 passes and 10 is dropped. With
     * save false, every event that maps to a stream passes, and no offset moves or is persisted.
     * Events that map to no stream are always dropped. The filter reads memory only, not the
     * repository.
     */
    fun processEvents(events: List<Event>, save: Boolean = true) {
        if (events.isEmpty()) {
            return
        }
        WLog.i(TAG, "processEvents event size:" + events.size)
        val dbEvents = mutableListOf<Event>()
        // 与内存offset比较
        for (event in events) {
            val valid: Boolean
            val key = event.toEventKind()
            if (key != null) {
                if (save) {
                    val localOffset = offsets[key] ?: 0
                    valid = localOffset < event.offset
                } else {
                    valid = true
                }
            } else {
                valid = false
            }
            if (valid) {
                dbEvents.add(event)
            }
        }
        // Within a stream, events keep their input order, but the maps are unordered, so the order
        // across streams is not fixed.
        val coreLinkedMap = HashMap<EventKind, MutableList<Event>>()
        val notCoreLinkedMap = HashMap<EventKind, MutableList<Event>>()
        // A local set of the streams touched in this batch, used for saving; it shadows the keys
        // field.
        val keys = hashSetOf<EventKind>()
        for (item in dbEvents) {
            val key = item.toEventKind() ?: continue
            keys.add(key)
            // 2: 非核心事件
            val targetMap = if (item.eventConsumerTypeValue == 2) notCoreLinkedMap else coreLinkedMap
            val list = targetMap[key]
            if (list == null) {
                targetMap[key] = arrayListOf(item)
            } else {
                list.add(item)
            }
        }
        // 保存offset, 内存
        updateOffsets(save, coreLinkedMap)
        updateOffsets(save, notCoreLinkedMap)
        // 分发事件
        for ((key, item) in coreLinkedMap) {
            val type = key.eventType
            WLog.d(TAG, "processEvents item:${item.size} key:$type")
            // Core events of a type with no registered processor reach neither a processor nor the
            // sync manager, though their offsets have already risen.
            val processor = processors[type] ?: continue
            val woaEvents = item.map { EventHolder(it) }.toMutableList()
            WLog.d(TAG, "processEvents woaEvents:${woaEvents.size}")
            if (woaEvents.isNotEmpty()) {
                processor.dispatch(woaEvents)
                EventSyncManager.getInstance().onCoreEvents(woaEvents)
                WLog.d(TAG, "core_size:${woaEvents.size}")
            }
        }
        // Non-core events from all streams go as one flat list to the sync manager alone; no
        // processor sees them.
        val notCoreEvents = notCoreLinkedMap
            .flatMap { entry -> entry.value.map { EventHolder(it) }.toMutableList() }
            .toMutableList()
        if (notCoreEvents.isNotEmpty()) {
            EventSyncManager.getInstance().onNotCoreEvents(notCoreEvents)
            WLog.d(TAG, "not_core_size:${notCoreEvents.size}")
        }

        if (save) {
            saveOffsets(keys)
        }
    }

    /**
     * Writes one record per stream from the memory cache; streams other than chat are stored with
     * chat id "0", and a stream missing from memory is stored with offset 0.
     */
    fun saveOffsets(keys: Set<EventKind>) {
        for (k in keys) {
            val o = OffsetRecord()
            val chatId = when (k) {
                is EventKind.Chat -> {
                    k.chatId.toString()
                }
                else -> "0"
            }
            o.chatId = chatId
            val offset = offsets.get(k)
            o.offset = offset ?: 0
            o.type = k.eventType.number
            KIMDependencies.getChatRepository().saveOffsetRecord(o)
        }
    }

    /**
     * For each stream, takes the largest event offset in its list, starting from 0. It stores that
     * value if the stream is not cached or the cached value is lower: with a cached 5, a batch of
     * 7 and 6 stores 7, and with a cached 9 the 9 stays. Does nothing when save is false.
     */
    fun updateOffsets(
        save: Boolean,
        coreLinkedMap: Map<EventKind, List<Event>>
    ) {
        for ((kind, events) in coreLinkedMap) {
            if (save) {
                var offset = 0L
                for (e in events) {
                    if (e.offset > offset) {
                        offset = e.offset
                    }
                }
                if (offsets.containsKey(kind)) {
                    val get = offsets[kind]
                    if (get!! < offset) {
                        offsets[kind] = offset
                    }
                } else {
                    offsets[kind] = offset
                }
            }
        }
    }

    /**
     * Checks one pushed event for a gap. If prev is above the local offset, events were missed, so
     * the whole chat or personal stream is resynced and this event is not processed here. If prev
     * equals the local offset, the event follows directly and is processed. If prev is lower, the
     * event is only logged. With a local offset of 10, prev 12 resyncs, prev 10 processes and prev
     * 8 logs. A payload that fails to parse only prints its stack trace.
     */
    fun handlePushMessage(pushByteArray: ByteArray) {
        try {
            val e = Event.parseFrom(pushByteArray)
            val kind = e.toEventKind() ?: return
            val localOffset = getLocalOffset(kind)
            WLog.i(TAG, "pushResponse new event offset:${e.offset} prev:${e.prev} localOffset:$localOffset")
            if (e.prev > localOffset) {
                when (kind) {
                    is EventKind.Chat -> {
                        // No sync runs if the chat payload cannot be extracted.
                        val chatEvent = KIMEventStreamChatProcessor.instance.extractPayload(e) ?: return
                        WLog.i(TAG, "pushResponse syncChatEvent")
                        KIMDependencies.getChatRepository().syncChat(chatEvent.chatId.toString(), null)
                    }
                    is EventKind.Personal -> {
                        WLog.i(TAG, "pushResponse syncPersonalEvent")
                        KIMDependencies.getChatRepository().syncPersonalEvents()
                    }
                    else -> {
                    }
                }
            } else if (e.prev == localOffset) {
                // save defaults to true here, so the offset filter in processEvents checks the
                // event again.
                processEvents(arrayListOf(e))
            } else {
                WLog.d(TAG, "pushResponse localOffset > new event")
            }
        } catch (e: InvalidProtocolBufferException) {
            e.printStackTrace()
        }
    }

    fun registerDefaultProcessors() {
        registerProcessor(KIMEventStreamPersonalProcessor.instance, EventType.EVENT_TYPE_PERSONAL)
        registerProcessor(KIMEventStreamChatProcessor.instance, EventType.EVENT_TYPE_CHAT)
    }

    /** A chat id as logs show it (its last four digits); an empty one is this user's own stream. */
    fun chatIdForLog(chatId: String?): String = if (chatId.isNullOrEmpty()) "personal" else "*" + chatId.takeLast(4)

    /**
     * Shared by both queries; a null or empty chat id selects the personal stream.
     */
    private fun typeOf(chatId: String?) = if (chatId.isNullOrEmpty()) EventType.EVENT_TYPE_PERSONAL else EventType.EVENT_TYPE_CHAT

    /** Up to count events after offset of the chat's stream (or this user's own), asked on the long connection. */
    fun fetchEvent(chatId: String?, offset: Long, count: Int, callback: KIMEventStreamCallback<EventTypeOuterClass.QueryEventsReply>) {
        // A null or non-numeric chat id is sent as 0.
        val query = EventTypeOuterClass.QueryEvents.newBuilder().setEventType(typeOf(chatId))
            .setChatId(chatId?.toLongOrNull() ?: 0).setOffset(offset).setCount(count)
        request("kim.event.query", KimEventType.QueryEventRequest.newBuilder().setQuery(query).build().toByteArray(),
            { callback.onSuccess(KimEventType.QueryEventResponse.parseFrom(it).result) }, callback::onError)
    }

    /** The highest offset of the chat's stream (or this user's own). */
    fun getEventMaxOffset(chatId: String?, callback: KIMEventStreamMaxOffsetCallback) {
        val query = EventTypeOuterClass.QueryEventMaxOffset.newBuilder().setEventType(typeOf(chatId)).setChatId(chatId?.toLongOrNull() ?: 0)
        request("kim.event.max_offset", KimEventType.QueryEventMaxOffsetRequest.newBuilder().setQuery(query).build().toByteArray(),
            { callback.onSuccess(KimEventType.QueryEventMaxOffsetResponse.parseFrom(it).result.maxOffset) }, callback::onError)
    }

    private fun request(method: String, args: ByteArray, onReply: (ByteArray) -> Unit, onError: (ErrorCode) -> Unit) {
        // Each request carries a fresh random id. On success, onReply parses the reply, and a
        // parse failure becomes UNKNOWN. Otherwise, a server status maps its numeric code to the
        // rpc Code name, or to UNKNOWN if the number is no known Code, and keeps its message.
        // Without a status, the transport error code name is used.
        RequestSender(EventSyncManager.getInstance()).send(method, args, java.util.UUID.randomUUID().toString()) { result ->
            val status = result.status
            when {
                result.isSuccess -> try {
                    onReply(result.replyBytes)
                } catch (e: InvalidProtocolBufferException) {
                    onError(ErrorCode(ErrorCode.UNKNOWN))
                }
                status != null -> onError(ErrorCode(Code.forNumber(status.code)?.name ?: ErrorCode.UNKNOWN).also { it.msg = status.message })
                else -> onError(ErrorCode(result.errorCode.name))
            }
        }
    }
}
