/*
 * Extends NotifyBeanBus with a payload that lists apply records and a total count, and names an
 * event key constant. Each ListDTO record holds account, applicant and timing fields. All of them
 * are nullable except uniqueId. applyTime is the only field whose setter is public.
 */
package cn.norvavio.yun.meeting.common.bean.bus

class MeetingApplyListBus : NotifyBeanBus<MeetingApplyListBus.Data>() {
    companion object {
        const val EVENT_APPLY_LIST_UPDATE = "event_apply_list_update"
    }


    class Data {
        var list: MutableList<ListDTO>? = null
            internal set
        /**
         * The total is stored separately, and nothing here ties it to the list size.
         */
        var total = 0
            internal set

        class ListDTO {
            var accountId: String? = null
                internal set
            var accountType: Int? = null
                internal set
            var applyTime: Int? = null
            var applyType: Int? = null
                internal set
            var enterApplyRecordId: String? = null
                internal set
            var name: String? = null
                internal set
            var pictureUrl: String? = null
                internal set
            var uniqueId: String = ""
                internal set
        }
    }
}
