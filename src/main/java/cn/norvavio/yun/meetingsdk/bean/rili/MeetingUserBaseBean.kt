/*
 * Holds a user's numeric id, nick name and head URL, each nullable with a zero or empty default.
 */
package cn.norvavio.yun.meetingsdk.bean.rili

data class MeetingUserBaseBean(
    val wps_user_id: Int? = 0,
    val nick_name: String? = "",
    val head_url: String? = "",
)
