/*
 * Shows one meeting participant per page in a vertically swiped ViewPager2 that is added at full
 * size into the given root FrameLayout, backed by a MemberGridAdapter2 built with the engine and
 * 2. A RecycleViewRefreshTool wrapping that same adapter receives every member add, update, delete
 * and list callback, so initViews must run first or those calls do nothing. Mode callbacks drive
 * visibility: grid mode clears the adapter and hides the root, while selected-user and
 * unjoined-user modes show it and refresh it on a later frame. setCurrentItem reloads copies of
 * both member lists from the engine's meeting data, then jumps to the chosen item's page.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewtool

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase
import cn.norvavio.yun.meetingbase.common.recycler.BaseMultiRecyclerAdapter2
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType
import cn.norvavio.yun.meetingbase.util.AnimUtil
import cn.norvavio.yun.meetingsdk.bean.meetingupdate.AgoraUserRefreshBean
import cn.norvavio.yun.meetingsdk.ui.adapter.MemberGridAdapter2
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.FullScreenInterface
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.MeetingUserUpdateCallBlack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel

class UserItemViewPagerTool(
    private var meetingChildBaseView: MeetingChildBaseView<*>?,
    private var meetingEngine: IMeetingEngine?,
    private var rootView: FrameLayout?
) : MeetingSelectedEnterViewModel.EnterSelectViewModelInterface,
    ViewLifeCycle, FullScreenInterface, MeetingUserUpdateCallBlack {
    /**
     * Created in initViews; it stays null if rootView or the context from meetingChildBaseView is
     * null.
     */
    private var userViewPager: ViewPager2? = null
    private var memberGridAdapter2: MemberGridAdapter2? = null
    private var refreshTool: RecycleViewRefreshTool? = null
    /**
     * Last item passed to setCurrentItem, cleared by handleBack. When another item is selected,
     * this one's linked-device video streams are passed to muteUserRemoteVideoStream with false.
     */
    private var firstSelectedItem: IRecyclerItemType? = null


    companion object {
        const val TAG = "UserItemViewPagerTool"
    }

    override fun initViews() {
        // With no root there is nowhere to attach the pager, so nothing is built and later calls
        // through the pager, adapter or refreshTool are skipped by their null checks.
        if (rootView == null) return
        context?.let {
            userViewPager = ViewPager2(it)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            rootView?.addView(userViewPager, params)
        }

        // Keeps one page on each side of the current page laid out and bound.
        userViewPager?.offscreenPageLimit = 1
        userViewPager?.orientation = ViewPager2.ORIENTATION_VERTICAL

        if (userViewPager?.adapter == null) { // 只初始化一次

            memberGridAdapter2 = MemberGridAdapter2(
                meetingEngine,
                2
            )
            userViewPager?.adapter = memberGridAdapter2

            // The refresh tool is bound to this adapter instance, so both are created together and
            // member updates reach the pages shown.
            refreshTool = RecycleViewRefreshTool(memberGridAdapter2)

        }

        // Registered on every initViews call. A tap on any page calls handleBack, which leaves
        // this view only when the root is visible and selected-user mode is active.
        memberGridAdapter2?.setOnItemClickLitener(object :
            BaseMultiRecyclerAdapter2.OnItemClickListener<IRecyclerItemType> {
            override fun onItemClick(view: View?, position: Int, data: IRecyclerItemType?) {
                handleBack()
            }
        })
        memberGridAdapter2?.setOnItemLongClickListener(object :
            BaseMultiRecyclerAdapter2.OnItemLongClickListener<IRecyclerItemType> {
            override fun onItemLongClick(view: View?, position: Int, data: IRecyclerItemType?) {
                meetingEngine?.showContentForScreen(data, context)
            }
        })
    }

    fun notifyDataSetChanged() {
        memberGridAdapter2?.notifyDataSetChanged()
    }

    /**
     * Clearing first means the pager has no pages until setCurrentItem reloads the lists.
     */
    override fun enterGridView() {
        memberGridAdapter2?.clearData()
        rootView?.visibility = View.GONE
        setVisible(View.GONE)
    }

    override fun enterScreenShareView() {
    }

    override fun enterDocShareView() {
    }

    override fun enterSelectedUserView() {
        rootView?.visibility = View.VISIBLE
        setVisible(View.VISIBLE)
        // setVisible also posts to this pager, so the queued visibility change runs before this
        // refresh.
        userViewPager?.post {
            memberGridAdapter2?.notifyDataSetChanged()
        }
    }

    override fun enterUnjoinedUserView() {
        rootView?.visibility = View.VISIBLE
        setVisible(View.VISIBLE)
        userViewPager?.post {
            memberGridAdapter2?.notifyDataSetChanged()
        }
    }

    /**
     * refreshTool becomes null, so member callbacks are ignored from here on; removing the root's
     * children detaches the pager.
     */
    override fun destroy() {
        refreshTool = null
        meetingChildBaseView = null
        meetingEngine = null
        rootView?.removeAllViews()
    }

    override fun videoFullscreen(enable: Boolean) {
    }

    override fun screenShareFullscreen(enable: Boolean) {
    }

    override fun docFullscreen(enable: Boolean) {
    }

    fun setCurrentItem(item: IRecyclerItemType?) {
        if (item == null) return
        if (rootView == null) return
        // The previous selection is handled before it is overwritten.
        if (firstSelectedItem is CombUser) {
            muteLinkDeviceVideoStream(firstSelectedItem as CombUser)
        }
        firstSelectedItem = item
        // Lists load only when refreshTool exists. If meetingData is null, return@let leaves the
        // adapter empty and the jump below lands on page 0.
        refreshTool?.let {
            memberGridAdapter2?.clearData()
            val chartMeetingData =
                meetingEngine?.meetingData ?: return@let
            val allCombList: MutableList<CombUser>? =
                chartMeetingData.combUserListCopy
            allCombList?.let {
                refreshTool?.updateMeetingMemberList(allCombList)
            }
            val allUnJoined: MutableList<MeetingUnjoinedUser>? =
                chartMeetingData.unJoinedUserListCopy
            allUnJoined?.let {
                refreshTool?.updateMeetingUnJoinedMemberList(allUnJoined)
            }
        }
        // A null adapter or an item missing from the reloaded lists (indexOf gives -1) both
        // resolve to page 0.
        var index = memberGridAdapter2?.indexOf(item) ?: 0
        if (index < 0) {
            index = 0
        }
        // false jumps straight to the page with no scroll animation.
        userViewPager?.setCurrentItem(index, false)
    }

    // 设置ViewPager的显示状态，显示时淡入
    fun setVisible(visibility: Int) {
        // Runs on the pager's queue. Only VISIBLE gets the fade from 0f to 1f with 300; any other
        // value is applied as is.
        userViewPager?.post {
            userViewPager?.let {
                if (visibility == View.VISIBLE) {
                    it.visibility = View.VISIBLE
                    AnimUtil.fadeIn(it, 0f, 1f, 300, null)
                } else {
                    it.visibility = visibility
                }
            }
        }
    }

    /**
     * Finds the bean in the adapter's data by uniqueId, stamps the update type on it and hands it
     * to the refresh tool; an unknown id changes nothing.
     */
    fun refreshUserView(uniqueId: String, updateType: Int) {
        memberGridAdapter2?.let {
            val refreshBean: MeetingDataBase.FindUserBean? =
                it.findCombUser(uniqueId)
            refreshBean?.let { userBean ->
                userBean.itemUpdateType = updateType
                refreshTool?.refreshUserView(
                    userBean,
                    "refreshUserView by uniqueId"
                )
            }
        }
    }

    /**
     * Same path as the uniqueId overload, but the lookup key is the agoraId.
     */
    fun refreshUserView(agoraUserRefreshBean: AgoraUserRefreshBean) {
        memberGridAdapter2?.let {
            val refreshBean: MeetingDataBase.FindUserBean? =
                it.findCombUser(agoraUserRefreshBean.agoraId)
            refreshBean?.let { userBean ->
                userBean.itemUpdateType = agoraUserRefreshBean.updateType
                refreshTool?.refreshUserView(userBean, "refreshUserView by agoraId")
            }
        }
    }

    val context: Context?
        get() {
            return meetingChildBaseView?.context
        }


    /**
     * Uses the current page, or position 0 with no pager; an item that is not a MeetingUserBase
     * gives null.
     */
    val selectedItem: MeetingUserBase?
        get() {
            val position = userViewPager?.currentItem ?: 0
            return memberGridAdapter2?.getItem(position) as? MeetingUserBase
        }

    /**
     * Each linked device's agora id string is converted to Int and passed to the engine with
     * false.
     */
    private fun muteLinkDeviceVideoStream(meetingUser: CombUser?) {
        if (meetingUser != null) {
            if (meetingUser.hasLinkDevices()) {
                meetingUser.getLinkDeviceAgoraUserIds()?.forEach { agoraUserId ->
                    agoraUserId?.toInt()?.let { agoraId ->
                        meetingEngine?.muteUserRemoteVideoStream(agoraId, false)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the back press was used to request grid mode, and forgets the
     * selected item then.
     */
    override fun handleBack(): Boolean {
        if (rootView?.visibility == View.VISIBLE && meetingChildBaseView?.isSelectedUserMode == true) {
            firstSelectedItem = null
            meetingChildBaseView?.postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_GRID_VIEW)
            return true
        }
        return false
    }

    /**
     * Only joined-member adds, deletes and full-list replacements refresh the adapter's meeting
     * data; the other callbacks go straight to the refresh tool.
     */
    override fun addJoinedMember(item: CombUser?) {
        // 先更新数据源头
        memberGridAdapter2?.setMeetingData(meetingEngine?.meetingData)
        refreshTool?.addJoinedMember(item)
    }

    override fun updateJoinedMember(updateType: Int, item: CombUser?) {
        refreshTool?.updateJoinedMember(updateType, item)
    }

    override fun deleteJoinedMember(flagId: String) {
        // 先更新数据源头
        memberGridAdapter2?.setMeetingData(meetingEngine?.meetingData)
        refreshTool?.deleteJoinedMember(flagId)
    }

    override fun updateMeetingMemberList(memberList: MutableList<CombUser>?) {
        // 先更新数据源头
        memberGridAdapter2?.setMeetingData(meetingEngine?.meetingData)
        refreshTool?.updateMeetingMemberList(memberList)
    }

    /**
     * Unjoined callbacks need no adapter data refresh and reach the refresh tool directly.
     */
    override fun addUnJoinedMember(item: MeetingUnjoinedUser?) {
        refreshTool?.addUnJoinedMember(item)
    }

    override fun updateUnJoinedMember(updateType: Int, item: MeetingUnjoinedUser?) {
        refreshTool?.updateUnJoinedMember(updateType, item)
    }

    override fun deleteUnJoinedMember(agoraId: Long) {
        refreshTool?.deleteUnJoinedMember(agoraId)
    }

    override fun updateMeetingUnJoinedMemberList(allUnJoinedList: MutableList<MeetingUnjoinedUser>?) {
        refreshTool?.updateMeetingUnJoinedMemberList(allUnJoinedList)
    }

    /**
     * Re-sorting is left to the refresh tool over the adapter's current items.
     */
    override fun refreshListSortWith() {
        refreshTool?.refreshListSortWith()
    }
}
