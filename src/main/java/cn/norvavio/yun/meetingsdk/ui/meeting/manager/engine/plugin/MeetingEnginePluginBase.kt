package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback
import java.lang.ref.WeakReference

/**
 * A part of the meeting engine: it holds the host activity weakly, the engine, the meeting screen,
 * its fragment manager and the web meeting callback, and is told when the screen's view exists.
 */
abstract class MeetingEnginePluginBase(
    activity: FragmentActivity?,
    engine: IMeetingEngine?,
    meetingMainView: IMeetingMainView?,
    fragmentManager: FragmentManager?,
    callback: IWebMeetingCallback?
) {
    protected val mHostActWeak: WeakReference<Activity>? = activity?.let { WeakReference(it) }
    protected val mEngine: IMeetingEngine? = engine
    protected val mMainView: IMeetingMainView? = meetingMainView
    protected val mFragmentManager: FragmentManager? = fragmentManager
    protected val mCallback: IWebMeetingCallback? = callback

    protected fun getMeetingData(): MeetingData? = mEngine?.meetingData

    /** The meeting screen's view exists. */
    open fun onCreateViewed() {
    }
}
