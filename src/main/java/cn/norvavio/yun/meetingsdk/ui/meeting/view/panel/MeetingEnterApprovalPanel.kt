/*
 * Bottom-sheet panel that lists pending requests to join the meeting and lets the host admit or
 * refuse them one at a time or all at once. The list is seeded by setView from the current
 * snapshot, and later changes come through intData's observer; both pass through refreshList,
 * which also switches between the list and an empty-state view. Clicks from the batch buttons and
 * from each adapter row's buttons all reach onClick, because the panel is the adapter's click
 * listener. Decisions are sent through mMeetingWSSCtrl, so the caller must set it (and mEngine,
 * for the capacity limit) before the user acts.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.panel

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.norvavio.yun.meeting.common.bean.bus.MeetingApplyListBus
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.ui.dialog.TipsDialogFragment
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.adapter.UserApplyListAdapter
import cn.norvavio.yun.meetingsdk.widget.dialog.MeetingBottomSheetDialog

class MeetingEnterApprovalPanel : MeetingBottomSheetDialog(), View.OnClickListener {
    companion object {
        const val TAG = "MeetingEnterApprovalPanel"
    }

    /**
     * Source of the meeting data used for the capacity limit; when null, getMeetingData falls back
     * to a fresh MeetingData.
     */
    var mEngine: IMeetingEngine? = null

    /**
     * Channel that carries approve and refuse decisions; while it is null every approve call
     * returns false and no toast is shown.
     */
    var mMeetingWSSCtrl: IMeetingWSSCtrl? = null

    private var mBackIv: View? = null

    private var mUserApplyAdapter: UserApplyListAdapter? = null

    private var mRVBody: RecyclerView? = null

    private var mAllApplyBt: TextView? = null
    private var mAllResultBt: TextView? = null

    private var mNullTipsLL: LinearLayout? = null

    private var mBtsLL: LinearLayout? = null


    override fun initView(rootView: View) {
        LogUtil.d(TAG, "initView")
        // Views are bound only while the fragment has a context; without one, every view field
        // stays null and later view updates do nothing.
        context?.let {
            mBackIv = rootView.findViewById(R.id.iv_back)
            mBackIv?.setOnClickListener {
                dismiss()
            }


            mRVBody = rootView.findViewById(R.id.rv_body)
            mRVBody?.layoutManager = LinearLayoutManager(context)

            // Passing this panel as the listener sends the rows' bt_apply and bt_refuse clicks
            // back to onClick.
            mUserApplyAdapter = UserApplyListAdapter(it, this@MeetingEnterApprovalPanel)
            mRVBody?.adapter = mUserApplyAdapter

            mAllApplyBt = rootView.findViewById(R.id.tv_all_apply)
            mAllApplyBt?.setOnClickListener(this)

            mAllResultBt = rootView.findViewById(R.id.tv_all_refuse)
            mAllResultBt?.setOnClickListener(this)

            mNullTipsLL = rootView.findViewById(R.id.ll_null_tips)
            mBtsLL = rootView.findViewById(R.id.ll_button)

        }
    }

    override fun intData() {
        LogUtil.d(TAG, "initData")
        // Bound to viewLifecycleOwner, so updates stop once the panel's view is destroyed.
        DataEngine.dataHelper.observerMeetingApplyList(viewLifecycleOwner, Observer {
            LogUtil.d(TAG, "initData | observerMeetingApplyList")
            refreshList(it?.data?.list)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_enter_approval_panel
    }

    private fun refreshList(dataList: List<MeetingApplyListBus.Data.ListDTO?>?) {
        // Posting to the root view runs the update on the UI thread after any pending layout.
        mRootView?.post {
            mUserApplyAdapter?.dataList = dataList?.filterNotNull()
            // A null or empty list shows the empty tips, hides the list and dims the batch buttons
            // to 30% alpha. The buttons are only dimmed, and the batch handlers still do nothing
            // when the apply count is zero.
            if (dataList.isNullOrEmpty()) {
                mNullTipsLL?.visibility = View.VISIBLE
                mRVBody?.visibility = View.GONE
                mBtsLL?.alpha = 0.3f
            } else {
                mNullTipsLL?.visibility = View.GONE
                mRVBody?.visibility = View.VISIBLE
                mBtsLL?.alpha = 1.0f

            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_all_apply -> {
                clickAllApply()
            }

            R.id.tv_all_refuse -> {
                clickAllRefuse()
            }

            // Row buttons carry their adapter position in the view tag, which clickApply and
            // clickRefuse read.
            R.id.bt_refuse -> {
                clickRefuse(v)
            }

            R.id.bt_apply -> {
                clickApply(v)
            }
        }
    }

    private fun clickAllApply() {
        LogUtil.d(TAG, "clickAllApply() called")
        val meetingApplyCount = getMeetingApplyCount()
        if (meetingApplyCount > 0) {
            val meetingInCount = getInMeetingCount()
            // Asks for confirmation only when admitting everyone would exceed capacity. With a
            // limit of 300, 295 members in the meeting and 10 requests, 305 > 300 shows the
            // dialog. With 290 members and 10 requests, the sum equals 300, so everyone is
            // admitted directly.
            if (meetingInCount + meetingApplyCount > getMeetingMaxCount()) {
                val fragment: CommonDialogFragment = TipsDialogFragment.Builder()
                    .setTitle("入会审批")
                    .setContent("会议将满员，部分成员无法入会，是否全部准入?")
                    .setConfirm("全部准入")
                    .setCancel("取消")
                    .setCallback(object : TipsDialogFragment.Callback {
                        override fun onConfirmClick() {
                            if (approveBatch(true)) {
                                // The toast reports the count read before the batch was sent.
                                ToastUtil.showCenterToast(
                                    "已同意${meetingApplyCount}名成员加入会议"
                                )
                            }
                        }
                        override fun onCancelClick() {
                        }
                    }).build()
                // Without a fragment manager the dialog is never shown and nothing is approved.
                fragmentManager?.let { fragment.show(it, "FullCountDialog") }
            } else {
                if (approveBatch(true)) {
                    ToastUtil.showCenterToast(
                        "已同意${meetingApplyCount}名成员加入会议"
                    )
                }
            }
        }
    }

    private fun clickAllRefuse() {
        LogUtil.d(TAG, "clickAllRefuse() called")
        val meetingApplyCount = getMeetingApplyCount()
        if (meetingApplyCount > 0) {
            // 批量拒绝
            if (approveBatch(false)) {
                ToastUtil.showCenterToast(
                    "已拒绝${meetingApplyCount}名成员加入会议"
                )
            }
        }
    }

    private fun clickApply(v: View?) {
        LogUtil.d(TAG, "clickApply() called")
        val position = v?.tag
        // A missing or non-Int tag is ignored, as is a position for which the adapter returns no
        // item.
        if (position is Int) {
            val data = mUserApplyAdapter?.getItem(position)
            if (data != null) {
                if (approve(
                        data.accountId,
                        data.enterApplyRecordId,
                        data.accountType,
                        true, data.uniqueId
                    )
                ) {
                    ToastUtil.showCenterToast(
                        "已同意${data.name}加入会议"
                    )
                }
            }
        }
    }

    private fun clickRefuse(v: View?) {
        LogUtil.d(TAG, "clickRefuse() called")
        val position = v?.tag
        if (position is Int) {
            val data = mUserApplyAdapter?.getItem(position)
            if (data != null) {
                if (approve(
                        data.accountId,
                        data.enterApplyRecordId,
                        data.accountType,
                        false, data.uniqueId
                    )
                ) {
                    ToastUtil.showCenterToast(
                        "已拒绝${data.name}加入会议"
                    )
                }
            }
        }
    }

    /**
     * Falls back to a limit of 300 when there is no meeting data or the meeting info gives no
     * limit.
     */
    private fun getMeetingMaxCount(): Int {
        val meetingDataBase: MeetingDataBase? = getMeetingData()
        if (meetingDataBase != null) {
            return meetingDataBase.getMeetingInfoSimp()?.maxUserCountLimit ?: 300
        }
        return 300
    }

    private fun getMeetingApplyCount(): Int {
        return DataEngine.dataHelper.getMeetingApplyCount()
    }

    private fun getInMeetingCount(): Int {
        return DataEngine.dataHelper.getComUserListSize()
    }

    /**
     * Reports false when the dialog has not been created.
     */
    fun isShowIng(): Boolean {
        return (dialog?.isShowing) ?: false
    }

    override fun setView() {
        refreshList(DataEngine.dataHelper.getMeetingApplyList())
    }

    private fun approve(
        account_id: String?,
        enter_apply_record_id: String?,
        account_type: Int?,
        approve_flag: Boolean,
        unique_id: String?,
    ): Boolean {
        // A null account type is sent as 1.
        return mMeetingWSSCtrl?.enterMeetingApprove(
            account_id,
            enter_apply_record_id,
            account_type ?: 1,
            approve_flag,
            unique_id
        ) ?: false
    }

    private fun approveBatch(approve_flag: Boolean): Boolean {
        return mMeetingWSSCtrl?.enterMeetingApproveBatch(approve_flag) ?: false
    }


    fun getMeetingData(): MeetingData? {
        val engine = mEngine
        // Never returns null: without an engine it returns a new, empty MeetingData.
        return if (engine != null) engine.getMeetingData() else MeetingData()
    }

}
