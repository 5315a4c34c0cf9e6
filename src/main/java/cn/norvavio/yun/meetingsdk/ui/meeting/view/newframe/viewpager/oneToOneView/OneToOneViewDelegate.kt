/*
 * Shows two meeting users one-on-one inside a drag frame: a full-size view, and a 120dp view
 * floating in the top-end corner above it. initViews creates both holders from one
 * OneToOneBindView and adds their roots to the parent. Until it runs, every refresh returns early
 * because the holders are null. notifyUserNumCountChanged posts to the parent's UI queue, merges
 * the incoming users into userList while keeping each user's slot where possible, and rebinds.
 * Index 0 is bound to the big view and index 1 to the small one. Single-user update callbacks
 * rebind only the slot holding that user, and a click on the small view swaps the two slots.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.oneToOneView

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCPullStreamParam
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCRenderMode
import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase
import cn.norvavio.yun.meeting.common.debug.LogHelper
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerViewHolder
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.meetingupdate.AgoraUserRefreshBean
import cn.norvavio.yun.meetingsdk.ui.gesture.DragFrameLayout
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.MeetingUserUpdateCallBlack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle

class OneToOneViewDelegate(var meetingEngine: MeetingEngine, var parentView: DragFrameLayout?, var context: Context?) :
    ViewLifeCycle, MeetingUserUpdateCallBlack, View.OnClickListener {

    var bigRootView: View? = null    //大View
    var smallRootView: View? = null  //小View
    var bigViewHolder: RecyclerViewHolder? = null    //大View  viewholder
    var smallViewHolder: RecyclerViewHolder? = null  //小View  viewholder
    var bindView: OneToOneBindView? = null
    /**
     * Holds at most two entries after handleUserListData: an input over two clears it, and the
     * merge never adds more than it removes.
     */
    private val userList = mutableListOf<IRecyclerItemType>()

    // placeholder for an empty slot while matching the two users
    private val nullItem = IRecyclerItemType { 0 }

    /**
     * If this is null, bindView stays null too and every bind below becomes a no-op.
     */
    private var meetingData: MeetingData? = null

    init {
        meetingData = meetingEngine.meetingData
        bindView = meetingData?.let { OneToOneBindView(meetingEngine, it) }
    }

    companion object {
        const val TAG = "OneToOneViewDelegate"
    }

    /**
     * Nothing is added when parentView is null; both roots are looked up by the same item_rl_root
     * id inside their own holders.
     */
    private fun addToContainer() {
        parentView?.let { parentView ->
            bigRootView = bigViewHolder?.getView(R.id.item_rl_root)
            smallRootView = smallViewHolder?.getView(R.id.item_rl_root)
            // Raised elevation keeps the small view drawn over the big one, even while it is
            // dragged.
            smallRootView?.elevation = Dp2Px.convert(parentView.context, 12f).toFloat()
            parentView.addCaptureViewId(smallRootView?.id ?: View.NO_ID)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            val smallParams = FrameLayout.LayoutParams(
                Dp2Px.convert(parentView.context, 120f),
                Dp2Px.convert(parentView.context, 120f)
            )
            smallParams.gravity = (Gravity.END)
            smallParams.rightMargin = parentView.context.resources.getDimensionPixelSize(R.dimen.meetingsdk_margin_12dp)
            smallParams.topMargin =
                parentView.context.resources.getDimensionPixelSize(R.dimen.meetingsdk_view_size_48dp)
            // The big view is added first, so in FrameLayout order the small view sits on top of
            // it.
            parentView.addView(bigRootView, params)
            parentView.addView(smallRootView, smallParams)
        }
    }

    /**
     * Membership add and remove callbacks do nothing here; userList changes only through
     * notifyUserNumCountChanged and onClick.
     */
    override fun addJoinedMember(meetingUser: CombUser?) {
    }

    override fun addUnJoinedMember(data: MeetingUnjoinedUser?) {
    }

    override fun deleteJoinedMember(id: String?) {
    }

    override fun deleteUnJoinedMember(wpsUserId: Long) {
    }

    override fun handleBack(): Boolean {
        return false
    }

    override fun refreshListSortWith() {
    }

    override fun updateMeetingMemberList(list: List<CombUser>?) {
    }

    override fun updateMeetingUnJoinedMemberList(unjoins: MutableList<MeetingUnjoinedUser>?) {
    }

    /**
     * After this, refreshViewHolder returns early because bindView is null, and initViews creates
     * no holders.
     */
    override fun destroy() {
        context = null
        bindView = null
    }

    /**
     * Both holders come from the same bind view and differ only by tag: null on the big one, and
     * on the small one a BindConfig asking for the small stream, hidden render mode, corner 6 and
     * no role or network status.
     */
    override fun initViews() {
        context?.run {
            bigViewHolder = bindView?.onCreateViewHolder(context)
            bigViewHolder?.tag = null
            smallViewHolder = bindView?.onCreateViewHolder(context)
            smallViewHolder?.tag = BindConfig(
                roundCorner = 6, roleShow = false, netStatusShow = false,
                streamType = KSRTCPullStreamParam.StreamType.SMALL, renderMode = KSRTCRenderMode.RENDER_MODE_HIDDEN
            )
        }
        addToContainer()
    }

    /**
     * 处理用户数据，返回只有两个用户，看情况是否要做补充处理
     */
    private fun handleUserListData(temp: List<IRecyclerItemType>?) {

        // An empty input, or more than two users, leaves nothing to show because this layout only
        // handles one or two users.
        if (temp == null || temp.isEmpty()) {
            userList.clear()
            return
        }
        if (temp.size > 2) {
            userList.clear()
            return
        }
        // Keeps only users with a non-empty combined key, so a stored key is never empty.
        val filterList = temp.filter {
            if (it is MeetingUserBase) {
                if (it.combUserUniqueKey.isNotEmpty()) {
                    return@filter true
                }
            }
            return@filter false
        }.toMutableList()
        // Matching uses equals through indexOf, and a matched slot takes the incoming object so it
        // holds the newest data. Example: userList [A], input [B, A]: A is found at index 1 and
        // goes into slot 0, filterList becomes [B], and the result is [A, B].
        if (userList.isEmpty()) {
            userList.addAll(filterList)
        } else if (userList.size == 1) {
            val isSame = filterList.indexOf(userList[0])
            if (isSame >= 0) {
                userList[0] = filterList.removeAt(isSame)
            } else {
                userList.clear()
            }
            userList.addAll(filterList)
        } else if (userList.size == 2) {
            var isSameOne = filterList.indexOf(userList[0])
            if (isSameOne >= 0) {
                userList[0] = filterList.removeAt(isSameOne)
                isSameOne = 1
            } else {
                isSameOne = 0
            }
            var isSameTwo = filterList.indexOf(userList[1])
            if (isSameTwo >= 0) {
                userList[1] = filterList.removeAt(isSameTwo)
                isSameTwo = 1
            } else {
                isSameTwo = 0
            }

            // A slot that lost its user takes the next leftover in order, or nullItem when none is
            // left; nullItem is stripped below.
            if (isSameOne == 0) {
                userList[0] = if (filterList.isNotEmpty()) {
                    filterList.removeAt(0)
                } else {
                    nullItem
                }
            }
            if (isSameTwo == 0) {
                userList[1] = if (filterList.isNotEmpty()) {
                    filterList.removeAt(0)
                } else {
                    nullItem
                }
            }
            // Removing a nullItem from slot 0 shifts the survivor to index 0, so it moves into the
            // big view. Example: [A, B] with input [B] gives [nullItem, B], then [B].
            val i = userList.iterator()
            while (i.hasNext()) {
                val next = i.next()
                if (next == nullItem) {
                    i.remove()
                }
            }
        }

        // the local user is moved to the end of the list
        run {
            // With two users the local one lands at index 1, in the small view: [Local, C] becomes
            // [C, Local]. This runs on every update, so a swap made by onClick is undone the next
            // time the list changes. The break is needed because removing an item and then
            // continuing the withIndex iterator would throw ConcurrentModificationException.
            var temp: IRecyclerItemType? = null
            for ((index, item) in userList.withIndex()) {
                if (item is MeetingUserBase) {
                    if (item.wpsUserId == meetingData?.localWpsUserId) {
                        temp = userList.removeAt(index)
                        break
                    }
                }
            }
            temp?.let { userList.add(it) }
        }
    }

    fun notifyUserNumCountChanged(temp: List<IRecyclerItemType>?) {
        Log.d(TAG, "notifyUserNumCountChanged itemList.size = ${temp?.size ?: 0}")
        // A null or empty list is ignored entirely, so the current display stays unchanged.
        if (temp == null || temp.isEmpty()) return
        // Posting runs the merge and rebind on the UI thread in arrival order; without parentView
        // nothing is processed at all.
        parentView?.post {
            handleUserListData(temp)
            Log.d(TAG, "notifyUserNumCountChanged $userList")
            updateAllUserView()
        }
    }

    fun setVisible(visibleInt: Int) {
        // Posted so the change is applied on the UI thread; visibility is written only when it
        // differs from the current value.
        parentView?.post {
            if (parentView?.visibility != visibleInt) {
                parentView?.visibility = visibleInt
            }
        }
    }

    /**
     * Binds each slot with update type 0, a full bind of the stored user; entries that are not
     * MeetingUserBase are skipped.
     */
    fun updateAllUserView() {
        userList.forEachIndexed { index, itemType ->
            if (itemType is MeetingUserBase) {
                when (index) {
                    0 -> {
                        refreshBigView(userBase = itemType)
                    }
                    1 -> {
                        refreshSmallView(userBase = itemType)
                    }
                }
            }
        }
        var smallVisibility = View.VISIBLE
        // Two users make the small view visible and clickable. With fewer, it is hidden and its
        // click handler removed, while the big view keeps its last binding.
        val isShowSmall = userList.size == 2
        if (isShowSmall) {
            smallRootView?.setOnClickListener(this)
        } else if (userList.size < 2) {
            smallVisibility = View.GONE
            smallRootView?.setOnClickListener(null)
        }
        if (smallRootView?.visibility != smallVisibility) {
            smallRootView?.visibility = smallVisibility
        }
    }

    /**
     * Only CombUser slots are matched, by combined key, and the passed object is bound without
     * being stored in userList. A null user matches nothing, because stored keys are non-empty.
     */
    override fun updateJoinedMember(itemUpdateType: Int, meetingUser: CombUser?) {
        userList.forEachIndexed { index, itemType ->
            if (itemType is CombUser) {
                if (itemType.combUserUniqueKey == meetingUser?.combUserUniqueKey) {
                    when (index) {
                        0 -> {
                            refreshBigView(itemUpdateType, meetingUser)
                        }
                        1 -> {
                            refreshSmallView(itemUpdateType, meetingUser)
                        }
                    }
                }
            }
        }
    }

    /**
     * An id unknown to meetingData causes no refresh.
     */
    fun refreshUserView(uniqueId: String, itemUpdateType: Int) {
        meetingData?.getCombineUser(uniqueId)?.let {
            updateJoinedMember(itemUpdateType, it)
        }
    }

    /**
     * Resolves the agora id to a source user, then that user's key to the combined user; the
     * refresh stops if either lookup returns null.
     */
    fun refreshUserView(agoraUserRefreshBean: AgoraUserRefreshBean) {
        meetingData?.let {
            val combUserUniqueKey = it.getSourceUserWithAgoraUserID(agoraUserRefreshBean.agoraId)
            if (combUserUniqueKey != null) {
                val combineUser = it.getCombineUser(combUserUniqueKey.combUserUniqueKey)
                if (combineUser != null) {
                    updateJoinedMember(agoraUserRefreshBean.updateType, combineUser)
                }
            }
        }
    }

    /**
     * Unjoined users are matched by wpsUserId instead of the combined key.
     */
    override fun updateUnJoinedMember(itemUpdateType: Int, unJoinedUser: MeetingUnjoinedUser?) {
        userList.forEachIndexed { index, itemType ->
            if (itemType is MeetingUnjoinedUser) {
                if (unJoinedUser != null && itemType.wpsUserId == unJoinedUser.wpsUserId) {
                    when (index) {
                        0 -> {
                            refreshBigView(itemUpdateType, unJoinedUser)
                        }
                        1 -> {
                            refreshSmallView(itemUpdateType, unJoinedUser)
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // A swap only makes sense with two users; both views are then rebound with a full bind.
        if (userList.size == 2) {
            val temp = userList[0]
            userList[0] = userList[1]
            userList[1] = temp
            updateAllUserView()
        }
    }

    /**
     * The default update type 0 is what updateAllUserView relies on for a full bind.
     */
    private fun refreshSmallView(updateType: Int = 0, userBase: MeetingUserBase?) {
        refreshViewHolder(bindView, smallViewHolder, userBase, updateType)
    }

    private fun refreshBigView(updateType: Int = 0, userBase: MeetingUserBase?) {
        refreshViewHolder(bindView, bigViewHolder, userBase, updateType)
    }

    private fun refreshViewHolder(
        bindView: OneToOneBindView?,
        holder: RecyclerViewHolder?,
        userBase: MeetingUserBase?,
        updateType: Int = 0
    ) {
        Log.d(TAG, "refreshViewHolder updateType = ${LogHelper.getRefreshType(updateType)}, userBase = ${userBase.toString()}")
        // The log is written before this check, so skipped binds still appear in it; a null
        // binder, holder or user skips the bind.
        if (bindView == null || holder == null || userBase == null) return
        bindView.bindViewData(holder, userBase, updateType)
    }
}
