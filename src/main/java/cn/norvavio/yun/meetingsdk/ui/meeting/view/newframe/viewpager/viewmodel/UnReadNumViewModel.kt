package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager

/**
 * The red numbers of the phone pager's tabs: the entry applications waiting go on the control
 * tab, the speak requests waiting on the members tab, the chat's unread messages (the engine's IM
 * control keeps the count) on the chat tab.
 */
class UnReadNumViewModel(private val engine: IMeetingEngine, private val pageManager: PageManager) : ViewModel() {

    fun observeData(owner: LifecycleOwner) {
        val meetingVM = engine.meetingVM ?: return
        meetingVM.observeEnterMeetingApplyCount(owner, Observer { count ->
            pageManager.tabUnreadNumUpdate(TAG, PageManager.CONTROL_FRAGMENT, count ?: 0)
        })
        meetingVM.observeSpeakApplyCount(owner, Observer { count ->
            pageManager.tabUnreadNumUpdate(TAG, PageManager.MEETING_USER_FRAGMENT, count ?: 0)
        })
        engine.dataRepository?.chatUnreadCount?.observe(owner, Observer { count ->
            pageManager.tabUnreadNumUpdate(TAG, PageManager.CHAT_FRAGMENT, count ?: 0)
        })
    }

    companion object {
        private const val TAG = "UnReadNumViewModel"
    }
}
