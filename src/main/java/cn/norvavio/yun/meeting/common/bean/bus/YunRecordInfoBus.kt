/*
 * Carries recording-notification data as the serializable payload of a NotifyBeanBus keyed by
 * busEvent. YunRecordInfo is filled from a server NotificationYunRecord.DataBean through
 * copyProperties, and its setters are internal, so code outside the module can only read the
 * fields.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import android.util.Log
import cn.norvavio.yun.meeting.common.bean.server.NotificationYunRecord
import java.io.Serializable

open class YunRecordInfoBus(busEvent: String = "") :
    NotifyBeanBus<YunRecordInfoBus.YunRecordInfo>(busEvent) {

    class YunRecordInfo : Serializable {
        var action: String = ""
            internal set
        /**
         * -1 means not yet set; it matches neither RECORD_VIDEO_AUDIO nor RECORD_AUDIO.
         */
        var recordType: Int = -1
            internal set
        var wpsUid: Long = -1
            internal set
        var wpsNickName: String = ""
            internal set
        var groupId: Long = -1
            internal set
        var dirId: Long = -1
            internal set

        /**
         * Null input leaves the object unchanged. Only recordType, wpsUid and wpsNickName are
         * copied, so action, groupId and dirId keep their values; returns this for chaining.
         */
        fun copyProperties(yunRecord: NotificationYunRecord.DataBean?): YunRecordInfo {
            if (yunRecord == null) return this
            Log.d(TAG, "copyProperties")
            this.recordType = yunRecord.record_type
            this.wpsUid = yunRecord.wps_uid
            this.wpsNickName = yunRecord.wps_nickname
            return this
        }

        override fun toString(): String {
            return "YunRecordInfo(action='$action', recordType=$recordType, wpsUid=$wpsUid, wpsNickName='$wpsNickName')"
        }
    }

    companion object {
        const val TAG = "YunRecordInfoBus"
        const val START_RECORD = "start.record"
        const val STOP_RECORD = "stop.record"

        const val RECORD_VIDEO_AUDIO = 1
        const val RECORD_AUDIO = 2
    }
}
