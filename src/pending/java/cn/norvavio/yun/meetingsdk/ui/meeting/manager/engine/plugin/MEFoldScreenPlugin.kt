/*
 * Reacts to a fold-screen device switching between pad and phone layout. onConfigurationChanged
 * compares isPad with its cached value. On a change, it asks the main view to handle the event and
 * builds a deferred task that reapplies the speaker status and audio route. That task runs once,
 * when handlerSpeakerRouteForFoldScreen() is called. reloadView() rebuilds the meeting views.
 * Outside a meeting it only closes feedback. Otherwise it removes the child and item views, then
 * 50 ms later reloads the participant layout and restores masks, toast status, speaker audio and
 * role state.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin

import android.content.res.Configuration

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.ui.evaluate.tool.FeedBackHelper
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback

class MEFoldScreenPlugin(
    activity: FragmentActivity?,
    engine: IMeetingEngine?,
    meetingMainView: IMeetingMainView?,
    fragmentManager: FragmentManager?,
    callback: IWebMeetingCallback?
) : MeetingEnginePluginBase(activity, engine, meetingMainView, fragmentManager, callback), IMeetingEngineFoldScreenPlugin {

    companion object {
        private const val TAG = "EngineFoldScreenPlugin"
    }

    private var handlerSpeakerRouteTask: Runnable? = null
    /**
     * Cached layout class. It is updated only after the task is built, so the next change is
     * compared against it.
     */
    private var isPad: Boolean = MeetingSDKApp.getInstance().isPad()

    /**
     * 折叠屏状态切换时，准备待补偿执行的外放与音频路由任务
     */
    private fun initSpeakerRouteTask() {
        // Read fresh rather than from the field, so the rules of the layout being entered apply.
        val isPad = MeetingSDKApp.getInstance().isPad()
        // The route and status are captured now, so the task restores these values rather than
        // whatever holds when it runs.
        var route = mEngine!!.meetingVM.audioRoute
        var speakerStatus = mEngine.meetingVM.speakerStatus

        // Example: on pad, status 2 with route 1 becomes route 3 and status 1. On phone the same
        // values are kept, because only the status is checked there.
        if (isPad) {
            // 外放未打开或路由为 1 时，重置路由与外放状态
            if (speakerStatus != 2 || route == 1) {
                route = 3
                speakerStatus = 1
            }
        } else {
            // 外放未打开时，重置路由与外放状态
            if (speakerStatus != 2) {
                route = 3
                speakerStatus = 1
            }
        }
        handlerSpeakerRouteTask = Runnable {
            mEngine?.run {
                // Passes true only when the kept status is 2, so a reset status of 1 passes false.
                switchSpeakerStatus(2 == speakerStatus, 0)
                switchAudioRoute(route)
            }
        }
    }

    /**
     * 补偿进折叠屏的扬声器逻辑
     */
    override fun handlerSpeakerRouteForFoldScreen(): Boolean {
        // Runs the pending task at most once and reports whether one ran. A second call without a
        // new layout change returns false.
        if (handlerSpeakerRouteTask != null) {
            handlerSpeakerRouteTask?.run()
            handlerSpeakerRouteTask = null
            return true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val newIsPad = MeetingSDKApp.getInstance().isPad()
        if (isPad != newIsPad) {
            mEngine?.mainView?.handleFoldScreenEvent()
            initSpeakerRouteTask()
            isPad = newIsPad
        }
    }

    override fun reloadView(meetingViewManager: MeetingViewManager) {
        val engine = mEngine
        if (engine != null) {
            val meetingDataBase = getMeetingData()
            // Null meeting data does not stop the rebuild. Only a known out-of-meeting state does.
            if (meetingDataBase != null && !meetingDataBase.isInMeeting()) {
                FeedBackHelper.close(engine.activity)
                return
            }
            engine.removeChildViews()
            val runAction = Runnable {
                val mainView = engine.mainView
                if (mainView != null) {
                    mainView.removeItemViews()
                }
            }
            engine.runOnUiThread(runAction)

            val runnable = Runnable {
                if (null == engine.offlinePersonPlugin) {
                    return@Runnable
                }
                engine.removeChildView()
                //重新load 参会人布局管理器
                engine.offlinePersonPlugin?.loadViewNew(meetingViewManager)
                engine.mainView?.reloadView()
                // A null from supportShowMicIconInVideoView is treated as true, so 0 is passed to
                // the mic mask.
                if (engine.supportShowMicIconInVideoView()
                        ?: true
                ) {
                    engine.setForbidVideoViewMicMask(0)
                }
                if (engine.hideNameTxtInVideo()) {
                    engine.setForbidVideoViewNameMask(1)
                }
                engine.toastPlugin?.refreshAllStatus()
                val meetingData = getMeetingData() ?: return@Runnable
                // Speakers get route 3, speaker status true and the toolbar error state cleared.
                if (meetingData.isSpeaker) {
                    engine.switchAudioRoute(3)
                    engine.switchSpeakerStatus(true, 0)
                    //重新加载需要隐藏遮罩
                    engine.toolbarManager?.hadError(false)
                }
                //刷新 自由模式/请求发言 状态
                if (meetingData.isHostOrCoHost || meetingData.isSpeaker) {
                    // Hosts, co-hosts and speakers refresh with true. Other users refresh with
                    // true unless they are audio-only attendees.
                    engine.onNotifyRefreshRole(true, null)
                } else {
                    engine.onNotifyRefreshRole(
                        !meetingData.isAttendeeOnlyAudio,
                        null
                    )
                }
            }
            // Posted with a 50 ms delay, after the item-view removal above was posted without one.
            engine.runOnUiThread(runnable, 50L)
        }
    }
}
