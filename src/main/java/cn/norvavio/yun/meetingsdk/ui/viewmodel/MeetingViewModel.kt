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

    /** The switches ("camera", "microphone", "speaker": 1 on) the user set before joining. */
    val preSwitchConfig = MutableLiveData<HashMap<String, Int>>()

    /** Set when a page changed schedules, so the lists showing them load again. */
    val notifyRefreshData = MutableLiveData<Boolean>()

    /** A schedule was changed; its detail page loads it again. */
    val detailRefreshLiveData = MutableLiveData<MeetingScheduleUpdateData.MeetingScheduleUpdateBean>()
}
