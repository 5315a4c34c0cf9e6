/*
 * ViewModel that holds whether a meeting is in progress, true by default, and a web server branch
 * that callers read or observe through the exposed LiveData.
 */
package cn.norvavio.yun.meeting.common.debug.viewmodel

import androidx.lifecycle.ViewModel
import cn.norvavio.yun.meeting.common.util.MeetingLiveData

class DevelopViewModel : ViewModel() {
    private val isInMeetingData = MeetingLiveData(true, false)
    private val mWebServerBranch = MeetingLiveData("")

    fun getMWebServerBranch(): MeetingLiveData<String> {
        return mWebServerBranch
    }

    fun isInMeeting(): Boolean {
        return isInMeetingData.value ?: false
    }

    fun isInMeeting(isInMeeting: Boolean) {
        this.isInMeetingData.value = isInMeeting
    }
}
