package cn.norvavio.yun.meeting.common.bean.bus

/**
 * Posted when a hidden screen-casting ("projection") user is in the meeting.
 */
class CastUserNotify
