/*
 * Carries the state shown on a meeting schedule detail view in one mutable data class: codes, ids,
 * the day time, links and permission flags that callers can read and change in place.
 */
package cn.norvavio.yun.meetingsdk.ui.detail

/**
 * Every Boolean defaults to false, the ids and whichDayTime to -1 and the strings to "", so a
 * default instance grants no permission until those fields are set.
 */
data class DetailViewData(
    var accessCode: String? = "",//会议码
    var schedule_id: Int = -1,
    var group_id: Int  = -1,
    var whichDayTime: Long = -1L,
    var isHasMeeting: Boolean = false, // 是否开始过会议
    var isMeetingStart: Boolean = false, //会议是否已经开始
    var meetingUrl: String? = "",//会议链接
    var scheduleShareUrl: String? = "",//日程分享链接
    var isCanShare: Boolean = false,//是否可以分享
    var isMeetingSponsor: Boolean = false,//是否为发起者
    var isMeetingHost: Boolean = false,//是否为主持人
    var canEdit: Boolean = false,//是否可以编辑
    var allow_quit:Boolean = false,//是否可以退出会议
    var allow_booking_meeting: Boolean = false,//是否可以预约会议
    var allow_start_meeting : Boolean = false,//是否可以开始会议
    var allow_delete: Boolean = false,//是否可以删除会议
    var allow_invite: Boolean = false,//是否可以邀请会议
    var allow_enter_meeting: Boolean = false,//是否可以进入会议
    var repeat: Boolean = false,//是否为重复日程
)
