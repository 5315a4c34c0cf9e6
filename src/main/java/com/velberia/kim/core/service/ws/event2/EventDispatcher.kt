/*
 * Routes events to batch queues by op type and returns the ones a queue refused. Subclasses supply
 * payload extraction, op type lookup and queue classes, whose OpTypeFilter annotations build the
 * op type map at construction. Each dispatch makes fresh queues, adds payloads in order, then
 * flushes each used queue.
 */
package com.velberia.kim.core.service.ws.event2

import com.velberia.kim.core.ws.batch.opfilter.OpTypeFilter
import com.velberia.kim.proto.event.v3.EventTypeOuterClass

abstract class EventDispatcher<T> {
    inner class PayloadEntry(val event: EventHolder, val payload: T)

    private val handlersByOpType = HashMap<EventTypeOuterClass.OpType, Class<out BatchQueue<T, *>>>()
    private var handlerClasses: List<Class<out BatchQueue<T, *>>>

    abstract fun extractPayload(event: EventTypeOuterClass.Event): T?

    abstract fun opTypeOf(payload: T): EventTypeOuterClass.OpType

    abstract fun declareHandlerClasses(): List<Class<out BatchQueue<T, *>>>

    init {
        // handlerClasses must be set before registerHandlers reads it.
        handlerClasses = declareHandlerClasses()
        registerHandlers()
    }

    /**
     * 分发事件，返回未能加入处理队列的事件
     *
     * @param events 需要分发的事件
     * @return 未能加入处理队列的事件
     */
    @Synchronized
    fun dispatch(events: List<EventHolder>): List<EventHolder> {
        val notDispatched = ArrayList<EventHolder>()
        val payloadEntries = ArrayList<PayloadEntry>()
        // Events with no payload are skipped and are not reported back in the result.
        for (event in events) {
            val payload = extractPayload(event.event)
            if (payload != null) {
                payloadEntries.add(PayloadEntry(event, payload))
            }
        }

        val activeHandlers = ArrayList<BatchQueue<T, *>>()
        // Queues are created per call, one per class, so op types sharing a class share an
        // instance.
        val classNameToHandler: MutableMap<String, BatchQueue<T, *>> = HashMap()
        for (payloadEntry in payloadEntries) {
            val opType = opTypeOf(payloadEntry.payload)
            val handlerClass = handlersByOpType[opType]
            // Payloads whose op type has no registered class are dropped, not returned.
            if (handlerClass != null) {
                val key = handlerClass.name
                var handler = classNameToHandler[key]
                if (handler == null) {
                    handler = handlerClass.newInstance() as BatchQueue<T, *>
                    classNameToHandler[key] = handler
                    activeHandlers.add(handler)
                }

                if (!handler.add(payloadEntry.payload)) {
                    // 无法加入处理队列，返回给调用方
                    notDispatched.add(payloadEntry.event)
                }
            }
        }

        // Flushing waits until all payloads are added.
        for (handler in activeHandlers) {
            handler.flush()
        }
        return notDispatched
    }

    fun registerHandlers() {
        for (clazz in handlerClasses) {
            for (annotation in clazz.annotations) {
                if (annotation is OpTypeFilter) {
                    for (opType in annotation.opTypes) {
                        // If two classes list the same op type, the one later in handlerClasses
                        // wins.
                        handlersByOpType[opType] = clazz
                    }
                }
            }
        }
    }

    open fun onBatchEnd() {

    }
}
