/*
 * Wraps an observer so that it receives, on each MultiDeviceListBus change, only the
 * MeetingUserBean entries whose deviceType equals "tv".
 */
package cn.norvavio.yun.meeting.common.data

import androidx.lifecycle.Observer
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.bus.MultiDeviceListBus

/**
 * 联控tv类型观察者
 */
class ObserveLinkTvListObserver<T> constructor(private val observer: Observer<Any?>) :
    Observer<MultiDeviceListBus?> {

    /**
     * A null bus or null data still forwards an empty list, so the wrapped observer is called on
     * every change.
     */
    override fun onChanged(t: MultiDeviceListBus?) {
        var mapper = mutableListOf<Any>()
        val list = t?.data as List<MeetingUserBean>?
        t?.run {
            if (t != null && list != null) {
                for (bean in list) {
                    if (bean.deviceType == "tv") {
                        mapper.add(bean)
                    }
                }
            }
        }
        observer.onChanged(mapper)
    }

}
