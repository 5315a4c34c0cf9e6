/*
 * Base for mappers that wrap converted server data in a NotifyBeanBus. notifyMapper takes the
 * given bus or one from createNotifyData, reuses its data or gets one from createBusData, lets the
 * subclass's map fill that data, and sets isSend from map's result.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.bean.bus.NotifyBeanBus
import cn.norvavio.yun.meetingbase.util.LogUtil

/**
 * 返回值为bus的基类
 */
abstract class NotifyDataMapper<S, N : NotifyBeanBus<B>, B>
    : DataMapperBase<S, B>() {

    // 生成bus 接口
    abstract fun createNotifyData(): N

    /**
     * A non-empty value replaces the event passed to notifyMapper, as does an override of
     * getEvent. For example, event a with resultEvent b leaves the bus with event b.
     */
    var resultEvent: String? = null

    open fun getEvent(): String? {
        return resultEvent
    }

    // 是否打印log
    var isPrintLog: Boolean = true

    fun notifyMapper(
        event: String? = "",
        serverData: S,
        notifyData: N?
    ): N {
        val notify = notifyData ?: createNotifyData()
        try {
            notify.apply {
                // A null event is stored as an empty string.
                this.event = event ?: ""
                isSend = true
                val busData = this.data ?: createBusData()
                // isSend reads true while map runs and then takes map's result.
                isSend = map(serverData, busData)
                if (!TextUtils.isEmpty(getEvent())) {
                    this.event = getEvent()
                }
                this.data = busData
                if (isPrintLog) {
                    if (this.isSend) {
                        LogUtil.d(TAG, "notifyMapper | result data = $this")
                    } else {
                        LogUtil.d(TAG, "notifyMapper | no send event = ${this.event}")
                    }
                }
            }
            return notify
        } catch (e: Exception) {
            LogUtil.d(
                TAG,
                "notifyMapper have exception event :$event"
            )
            e.printStackTrace()
            // Any exception, including one from map, marks the bus not to be sent. The bus is
            // still returned, and if map threw, data keeps its earlier value.
            notify.isSend = false
            LogUtil.d(TAG, "notifyMapper | have exception result data = $notify")
        }
        return notify
    }

    companion object {
        const val TAG = "NotifyDataMapper"
    }
}
