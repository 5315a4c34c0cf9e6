/*
 * Carries the current speak-request list under the EVENT_APPLY_LIST_UPDATE key. copyFromTo
 * rebuilds a Data in place from an ApplySpeakListStatus, turning each server item into a DataBean,
 * and getCombUserUniqueId then picks one identifier per entry. Most setters are internal, so code
 * outside the module fills entries through copyFromTo.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.bean.server.ApplySpeakListStatus

class ApplySpeakListBus :
    NotifyBeanBus<ApplySpeakListBus.Data?>(EVENT_APPLY_LIST_UPDATE) {
    class Data {
        var list: MutableList<DataBean>? = null
            internal set
        var total: Int = 0
            internal set

        class DataBean {
            var name: String? = ""
                internal set
            var userId: String? = ""
                internal set
            var wpsUserId: Long? = -1
                internal set
            var meetingRoomId: Long? = -1
                internal set
            var applyRecordId: String? = ""
                internal set
            var applyTime: Int = -1
            var uniqueId: String? = ""

            /**
             * Tries identifiers in a fixed order: a non-empty uniqueId, then a positive wpsUserId,
             * then a positive meetingRoomId, else "". A null id counts as -1. Example: uniqueId
             * "", wpsUserId 0, meetingRoomId 88 gives "88".
             */
            fun getCombUserUniqueId(): String {
                return if (!TextUtils.isEmpty(uniqueId)) uniqueId ?: "" else if ((wpsUserId ?: -1L) > 0) "" + wpsUserId else if ((meetingRoomId ?: -1L) > 0) "" + meetingRoomId else ""
            }
        }

        companion object {
            /**
             * Does nothing when data is null, and leaves data untouched when the status is null.
             * Otherwise total is overwritten and the list is cleared, so a status with a null list
             * leaves an empty list rather than stale entries.
             */
            fun copyFromTo(applySpeakListStatus: ApplySpeakListStatus?, data: Data?) {
                if (data == null) {
                    return
                }
                applySpeakListStatus?.let { status ->
                    data.total = status.total
                    if (data.list == null) {
                        data.list = ArrayList()
                    }
                    data.list?.clear()
                    status.list?.forEach { item ->
                        val bean = DataBean()
                        bean.apply {
                            name = item.name
                            userId = item.user_id
                            wpsUserId = item.wps_user_id
                            meetingRoomId = item.meeting_room_id
                            applyRecordId = item.apply_record_id
                            applyTime = item.apply_time
                            // Because of this copy, getCombUserUniqueId returns user_id whenever
                            // it is non-empty and only falls back to the numeric ids otherwise.
                            uniqueId = item.user_id//uniqueId 使用 userId
                        }
                        data.list?.add(bean)
                    }
                }
            }
        }
    }

    companion object {
        const val EVENT_APPLY_LIST_UPDATE: String = "event_apply_speak_list_update"
    }
}
