package cn.norvavio.yun.meetingsdk.ui.home.model

/**
 * Meeting data a waiting-room view model keeps beside its socket. The waiting room reads none of
 * it yet.
 */
class MeetingDataSourceHelper
