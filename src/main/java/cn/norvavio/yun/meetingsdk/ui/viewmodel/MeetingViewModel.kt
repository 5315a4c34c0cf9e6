package cn.norvavio.yun.meetingsdk.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State the meeting screen shares with the pages it hosts.
 */
class MeetingViewModel : ViewModel() {
    /** The reason a page asks the screen to close the outer waiting room. */
    val closeWaitOuterFragmentLiveData = MutableLiveData<String>()
}
