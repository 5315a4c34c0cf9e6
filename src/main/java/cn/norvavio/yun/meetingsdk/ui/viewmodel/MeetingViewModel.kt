package cn.norvavio.yun.meetingsdk.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.norvavio.yun.meetingbase.bean.MeetingScheduleUpdateData

/**
 * State the meeting screen shares with the pages it hosts.
 */
class MeetingViewModel : ViewModel() {
    /** The reason a page asks the screen to close the outer waiting room. */
    val closeWaitOuterFragmentLiveData = MutableLiveData<String>()

    /**
     * The pre-meeting switches the preview pages keep for the meeting: "microphone", "speaker",
     * "camera" (1 on, 0 off) and "camera_front" (the lens facing).
     */
    val preSwitchConfig = MutableLiveData<HashMap<String, Int>>()

    /** Whether the home pages are shown to the user or hidden under another screen. */
    val liveCycleLiveData = MutableLiveData<MeetingFragmentLifeCycle>()

    /** Whether the last reload of the today schedule succeeded. */
    val scheduleTodayRefreshFinishLiveData = MutableLiveData<Boolean>()

    /** Set to true when a page changed the schedule and the lists should reload. */
    val notifyRefreshData = MutableLiveData<Boolean>()

    /** A schedule was changed; its detail page loads it again. */
    val detailRefreshLiveData = MutableLiveData<MeetingScheduleUpdateData.MeetingScheduleUpdateBean>()

    enum class MeetingFragmentLifeCycle {
        SHOW,
        HIDE
    }
}
