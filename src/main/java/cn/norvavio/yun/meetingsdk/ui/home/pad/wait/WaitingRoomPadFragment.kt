/*
 * Tablet waiting room that reuses the shared base screen. When asked to close, it does not close
 * itself: it hands the close reason to an activity-scoped MeetingViewModel, and the hosting screen
 * decides what to do.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.wait

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.bean.chat.GetMeetingInfoResult
import cn.norvavio.yun.meetingsdk.ui.home.view.BaseWaitingRoomFragment
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel

class WaitingRoomPadFragment : BaseWaitingRoomFragment() {

    companion object {
        const val TAG = "WaitingRoomPadFragment"

        /**
         * Only url and meeting_info are stored, so the base class reads null for sid, ua and
         * access_code. When the info is non-null, the base class shows it without a network
         * lookup.
         */
        fun newInstance(url: String?, meetingInfoResult: GetMeetingInfoResult?): WaitingRoomPadFragment {
            val args = Bundle().apply {
                putString("url", url)
                putSerializable("meeting_info", meetingInfoResult)
            }
            return WaitingRoomPadFragment().apply { arguments = args }
        }
    }

    var mMeetingViewModel: MeetingViewModel? = null

    override fun initOtherView() {

    }

    override fun closePage(reason: String, isClosePhoneView: Boolean) {
        LogUtil.d(TAG, "reason $reason, isClosePhoneView $isClosePhoneView")
        mMeetingViewModel?.closeWaitOuterFragmentLiveData?.postValue(reason)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // The view model is scoped to the activity, so other fragments there observe the same
            // close LiveData. With no activity it stays null, and closePage only logs.
            mMeetingViewModel = ViewModelProvider(it).get(MeetingViewModel::class.java)
        }
    }

}
