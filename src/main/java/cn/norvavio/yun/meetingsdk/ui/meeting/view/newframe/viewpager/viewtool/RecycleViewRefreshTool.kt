/*
 * Turns meeting member callbacks into change notifications on a member grid adapter; with a null
 * adapter no adapter call is made. Joined users are matched by object or by unique key, and
 * unjoined users by an adapter position lookup. Each event updates one item, inserts, removes or
 * reloads the whole list. For item updates, the lowest bit of the update type chooses a re-sorting
 * refresh over a plain one.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewtool

import android.util.Log

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser
import cn.norvavio.yun.meetingsdk.ui.adapter.MemberGridAdapter2
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.MeetingUserUpdateCallBlack

class RecycleViewRefreshTool(
    var adapter: MemberGridAdapter2?
) : MeetingUserUpdateCallBlack {
    companion object {
        const val TAG = "RecycleViewRefreshTool"
    }

    override fun addJoinedMember(meetingUser: CombUser?) {
        if (meetingUser == null) return
        adapter ?: return

        // A missing adapter also yields -1, but that case has already returned above.
        val indexOf = adapter?.indexOf(meetingUser) ?: -1
        if (indexOf >= 0) {
            Log.d(TAG, "memberGridAdapter2 exist user，update it :" + meetingUser.name)
            // Int.MAX_VALUE sets every non-sign bit of the update type, the lowest (sort) bit
            // among them.
            adapter?.notifyItemChangedSortWith(indexOf, Int.MAX_VALUE)
        } else {
            Log.d(TAG, "memberGridAdapter2 not exist user，add it :" + meetingUser.name)
            adapter?.addMeetingUserItem(meetingUser, TAG)
        }
    }

    override fun addUnJoinedMember(data: MeetingUnjoinedUser?) {
        val position: Int = adapter?.getItemPosition(data) ?: -1
        if (position != -1) {
            adapter?.notifyItemChanged(position)
        }
    }

    override fun deleteJoinedMember(uniqueId: String) {
        val findUserBean = adapter?.findCombUser(uniqueId)
        // Only entries carrying a linkDeviceUser are removed; other matches are left in the list.
        if (findUserBean != null && findUserBean.linkDeviceUser != null) {
            adapter?.removeItem(findUserBean.position, TAG)
        }
    }

    override fun deleteUnJoinedMember(uniqueId: Long) {
        // The lookup and the removal both use a record built from the id alone.
        val tmpUnJoinUser = MeetingUnjoinedUser.createFromWS(uniqueId)
        val positionEntry: Int = adapter?.getItemPosition(tmpUnJoinUser) ?: -1
        if (positionEntry != -1) {
            adapter?.removeItem(tmpUnJoinUser, TAG)
        }

    }

    fun refreshUserView(findUserBean: MeetingDataBase.FindUserBean, from: String) {
        Log.d(TAG, "refreshUserView() : $findUserBean, from $from")
        val itemUpdateType = findUserBean.itemUpdateType
        // Bit 1 of the update type asks for the item to be re-sorted
        if (itemUpdateType and 1 != 0) {
            adapter?.notifyItemChangedSortWith(findUserBean.position, itemUpdateType)
        } else {
            adapter?.notifyItemChanged(findUserBean.position, itemUpdateType)
        }
    }

    override fun updateJoinedMember(itemUpdateType: Int, meetingUser: CombUser?) {
        if (meetingUser == null) return
        adapter ?: return

        val find = adapter?.findCombUser(meetingUser.combUserUniqueKey)
        if (find != null) {
            // The type is stored on the bean because refreshUserView reads it from there.
            find.itemUpdateType = itemUpdateType
            refreshUserView(find, "updateJoinedMember")
        }
    }

    override fun updateMeetingMemberList(list: MutableList<CombUser>?) {
        val adapter = adapter ?: return

        if (list != null) {
            adapter.addAllData(list, true, false)
        }

        // The full refresh runs even when list is null.
        adapter.notifyDataSetChanged()
    }

    override fun updateMeetingUnJoinedMemberList(unjoins: MutableList<MeetingUnjoinedUser>?) {
        adapter ?: return

        // A null or empty list skips the data load, but the refresh below still runs.
        if (!unjoins.isNullOrEmpty()) {
            adapter?.addUnJoinedData(unjoins, false)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun updateUnJoinedMember(itemUpdateType: Int, data: MeetingUnjoinedUser?) {
        val position: Int = adapter?.getItemPosition(data) ?: -1
        if (position != -1) {
            adapter?.notifyItemChanged(position)
        }

    }

    override fun refreshListSortWith() {
    }
}
