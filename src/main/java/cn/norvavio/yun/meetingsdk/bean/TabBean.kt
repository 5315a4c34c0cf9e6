package cn.norvavio.yun.meetingsdk.bean

/**
 * One tab of the meeting screen's pager on a phone: its id and title, its page code (1001 info,
 * 1002 control, 1003 members, 1004 share, 1005 chat), the unread count and the subtitle.
 */
class TabBean(val id: Int, val title: String) {
    var code: Int = -1
    var titleName: String = ""
    var titleRedNum: Int = -1
    var titleSubName: String = ""
}
