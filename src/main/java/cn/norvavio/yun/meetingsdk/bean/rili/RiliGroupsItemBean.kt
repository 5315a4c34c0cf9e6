/*
 * Mutable team and group item with ids, name, types, a selection flag, rights, role, member count,
 * an embedded creator and create and update times.
 */
package cn.norvavio.yun.meetingsdk.bean.rili

/**
 * creator has no default, so every construction must pass it explicitly, even if only as null.
 */
data class RiliGroupsItemBean(
    var team_id: Int? = 0,
    var team_group_id: Int? = 0,
    var team_name: String? = "",
    var team_type: Int? = 0,
    /**
     * 是否选中团队
     */
    var choosed: Boolean? = false,
    var group_type: Int? = 0,
    var rights: Int? = 1,
    var user_role: String? = "",
    var member_count: Int? = 1,
    var creator: MeetingUserBaseBean?,
    var create_time: Long? = 0L,
    var update_time: Long? = 0L,
)
