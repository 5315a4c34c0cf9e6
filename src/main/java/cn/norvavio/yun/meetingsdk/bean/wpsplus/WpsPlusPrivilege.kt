/*
 * Groups three nested records that each hold the same three nullable Long fields, expire_time,
 * value and consumed, all starting at 0L. The outer class starts every nested record as null, and
 * its toString embeds each record's own toString.
 */
package cn.norvavio.yun.meetingsdk.bean.wpsplus

class WpsPlusPrivilege {
    var kmeeting_time: KMeetingTime? = null
    var kmeeting_participants: KMeetingParticipants? = null
    var kmeeting_max_duration: KMeetingMaxDuration? = null
    /**
     * String templates turn an unset nested record into the text null rather than throwing, so
     * this is callable before any field is filled.
     */
    override fun toString(): String {
        return "WpsPlusPrivilege(kmeeting_time=$kmeeting_time, kmeeting_participants=$kmeeting_participants, Kmeeting_max_duration=$kmeeting_max_duration)"
    }

    class KMeetingTime {
        var expire_time:Long? = 0L
        var value:Long? = 0L
        var consumed:Long? = 0L
        override fun toString(): String {
            return "KMeetingTime(expire_time=$expire_time, value=$value, consumed=$consumed)"
        }
    }

    class KMeetingParticipants {
        var expire_time:Long? = 0L
        var value:Long? = 0L
        var consumed:Long? = 0L
        override fun toString(): String {
            return "KMeetingParticipants(expire_time=$expire_time, value=$value, consumed=$consumed)"
        }
    }
    class KMeetingMaxDuration {
        var expire_time:Long? = 0L
        var value:Long? = 0L
        var consumed:Long? = 0L
        override fun toString(): String {
            return "KMeetingMaxDuration(expire_time=$expire_time, value=$value, consumed=$consumed)"
        }
    }
}
