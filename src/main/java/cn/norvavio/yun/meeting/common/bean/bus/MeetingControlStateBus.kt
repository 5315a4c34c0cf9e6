/*
 * A bus event typed by MeetingControlState, a mutable holder of the meeting's lock, mute, share
 * and entry switches. Each field starts false, zero, empty or null until it is set.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

/**
 * The meeting's control state: lock, mute, sharing and join permissions.
 */
class MeetingControlStateBus : NotifyBeanBus<MeetingControlStateBus.MeetingControlState>() {

    class MeetingControlState : Serializable {
        var locked: Boolean = false
        var mute: Boolean = false
        var muteForbidOpen: Boolean = false
        var previewDocumentPermissible: Boolean = false
        /**
         * Non-null and starts empty; it is the one field that toString leaves out.
         */
        var operateUserId: String = ""
        var allowShare: Boolean = false
        /**
         * The only nullable field here, unlike operateUserId, so readers must handle null.
         */
        var allow_user_range: String? = null
        var join_need_approve: Boolean = false
        var muteMicEnter: Boolean = false
        var muteMicEnterStatus: Int = 0
        var need_open_video: Boolean = false

        override fun toString(): String {
            return "MeetingControlState(locked=$locked, mute=$mute, muteForbidOpen=$muteForbidOpen, " +
                "previewDocumentPermissible=$previewDocumentPermissible, allowShare=$allowShare, " +
                "allow_user_range=$allow_user_range, join_need_approve=$join_need_approve, " +
                "muteMicEnter=$muteMicEnter, muteMicEnterStatus=$muteMicEnterStatus, need_open_video=$need_open_video)"
        }
    }
}
