/*
 * Data layer for the detail screen. Each method forwards to the ApiServer singleton and returns
 * nothing; results arrive later through the supplied HttpCallback. Details and members can be
 * fetched either by access code or by schedule id plus team id, and the detail lookup by schedule
 * also takes a day timestamp.
 */
package cn.norvavio.yun.meetingsdk.ui.detail

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback
import cn.norvavio.yun.meetingbase.MeetingDetailMemberList
import cn.norvavio.yun.meetingbase.bean.MeetingDetailBean
import cn.norvavio.yun.meetingsdk.net.ApiServer
import cn.norvavio.yun.meetingsdk.ui.base.ModelBase

class DetailModel(viewModel: DetailViewModel?) : ModelBase<DetailViewModel>(viewModel) {
    fun getDetailData(access_code: String?, resultCallback: HttpCallback<MeetingDetailBean>?) {
        ApiServer.getInstance().getMeetingDetailData(access_code, resultCallback)
    }

    /**
     * Unlike getMeetingMembers, which yields a MeetingDetailMemberList, this yields a plain list
     * of MembersBean.
     */
    fun getMeetingAllMembers(schedule_id: Int, team_id: Int, resultCallback: HttpCallback<List<MeetingDetailMemberList.MembersBean>>?) {
        ApiServer.getInstance().getMeetingAllMembers(schedule_id, team_id, resultCallback)
    }

    fun getMeetingMembers(access_code: String?, resultCallback: HttpCallback<MeetingDetailMemberList>?) {
        ApiServer.getInstance().getMeetingMembers(access_code, resultCallback)
    }

    fun getDetailData(schedule_id: Int, teamId: Int, whichDayTime: Long, resultCallback: HttpCallback<MeetingDetailBean>?) {
        ApiServer.getInstance().getMeetingDetailData(schedule_id, teamId, whichDayTime, resultCallback)
    }

    fun getMeetingMembers(schedule_id: Int, team_id: Int, resultCallback: HttpCallback<MeetingDetailMemberList>?) {
        ApiServer.getInstance().getMeetingMembers(schedule_id, team_id, resultCallback)
    }
}
