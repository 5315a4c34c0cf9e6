package cn.norvavio.yun.meeting.common.bean.bus

/**
 * Invited users who have not joined the meeting.
 */
class MeetingUnJoinUserListBus : NotifyBeanBus<MutableList<MeetingUnjoinedUser>>()
