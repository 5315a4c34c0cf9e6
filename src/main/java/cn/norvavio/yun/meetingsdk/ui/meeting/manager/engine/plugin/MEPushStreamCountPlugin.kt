/*
 * Keeps a set of users that hold an open audio or video stream. When the set's size reaches the
 * meeting's maxPushStreamCount, it tells the host through OpenCameraNotifyHostEvent, but only if
 * the meeting allows joining with the camera on. onCreateViewed() registers LiveData observers on
 * the engine's view lifecycle owner. A user-list change rebuilds the whole set from the data
 * helper. A user update event adjusts the entry for the user it names. Local audio, mic, camera
 * and user changes adjust the entry for the local user. Speakers are removed, so they never count
 * toward the limit. The limit is checked after every accepted update, so the host can be notified
 * repeatedly while the count stays at or above it.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin

import android.app.Activity

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.OpenCameraNotifyHostEvent
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.debug.LogHelper
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback

import java.util.HashSet

/**
 * @description 告知主持人，安卓端分配的并发最大路数已用完
 */
class MEPushStreamCountPlugin(
    activity: FragmentActivity?,
    engine: IMeetingEngine?,
    meetingMainView: IMeetingMainView?,
    fragmentManager: FragmentManager?,
    callback: IWebMeetingCallback?
) : MeetingEnginePluginBase(activity, engine, meetingMainView, fragmentManager, callback) {

    companion object {
        const val TAG = "MEPushStreamCountPlugin"
    }

    // 需要关注的用户更新类型位掩码
    private val targetFlag = 307

    /**
     * Membership follows CombUser equality, so a user is counted once however many updates arrive
     * for it.
     */
    private val openStreamCombUsers = HashSet<CombUser>()

    private fun collectStreamRouteOpened() {
        openStreamCombUsers.clear()
        // Replaces the whole set with the route-opened users from the data helper, discarding
        // entries the handlers below added.
        openStreamCombUsers.addAll(DataEngine.dataHelper.getUserAgoraRouteOpenedUsers())
    }

    private fun handlerLocalUserUpdate() {
        getMeetingData()?.let {
            it.localCombUser?.let { combUser ->
                if (getMeetingData()!!.isSpeaker) {
                    openStreamCombUsers.remove(combUser)
                } else if (isUserStreamOpen(combUser)) {
                    openStreamCombUsers.add(combUser)
                }
                val maxPush = getMeetingData()!!.maxPushStreamCount
                // Example: with maxPushStreamCount 4 and four users in the set, 4 >= 4 triggers
                // the notification. A limit of 0 triggers it on every call.
                if (openStreamCombUsers.size >= maxPush) {
                    notifyViewNumOversize()
                }
                LogUtil.i(TAG, "handlerLocalUserUpdate() max push stream num：$maxPush, open stream num：${openStreamCombUsers.size}")
            }
        }
    }

    private fun handlerUserUpdate(userUpdateBus: UserUpdateBus) {
        // Events without data are dropped, as are keys the data helper cannot resolve to a user.
        val userDataBus = userUpdateBus.data ?: return
        val combUser = DataEngine.dataHelper.getCombUser(userDataBus.combUserUniqueKey)
        getMeetingData()?.let {
            if (combUser != null) {
                val itemUpdateType = userDataBus.itemUpdateType
                // An update type that shares no bit with targetFlag is ignored, with no log and no
                // limit check.
                if (itemUpdateType and targetFlag == 0) {
                    return
                }
                LogUtil.d(TAG, "handlerUserUpdate ${LogHelper.getRefreshType(itemUpdateType)}")
                // Other event names leave the set unchanged but still run the limit check below.
                when (userUpdateBus.event) {
                    "delete.user" -> {
                        openStreamCombUsers.remove(combUser)
                    }
                    "add.user", "update.user" -> {
                        // Unlike the local path, speaker status is looked up by the user's unique
                        // key.
                        if (getMeetingData()!!.isSpeaker(combUser.combUserUniqueKey)) {
                            openStreamCombUsers.remove(combUser)
                        } else if (isUserStreamOpen(combUser)) {
                            openStreamCombUsers.add(combUser)
                        }
                    }
                }
                val maxPush = getMeetingData()!!.maxPushStreamCount
                if (openStreamCombUsers.size >= maxPush) {
                    notifyViewNumOversize()
                }
                LogUtil.i(TAG, "handlerUserUpdate() max push stream num：$maxPush, open stream num：${openStreamCombUsers.size}")
            }
        }
    }

    /**
     * Counts as streaming if the audio user has a positive agoraUserId with micState and
     * audioState both 2, or the camera user has a positive agoraUserId with cameraState 2. A null
     * user gives false.
     */
    private fun isUserStreamOpen(combUser: CombUser?): Boolean {
        combUser?.let {
            val audioUser = it.audioUser
            val videoUser = it.cameraUser
            if (audioUser != null && audioUser.agoraUserId > 0) {
                if (audioUser.micState == 2 && audioUser.audioState == 2) {
                    return true
                }
            }
            if (videoUser != null && videoUser.agoraUserId > 0) {
                if (videoUser.cameraState == 2) {
                    return true
                }
            }
        }
        return false
    }

    private fun notifyViewNumOversize() {
        // Both callers have already checked getMeetingData() for null, which the non-null
        // assertion relies on.
        if (DataEngine.dataHelper.isOpenCameraJoinMeeting() && getMeetingData()!!.isHost) {
            OpenCameraNotifyHostEvent.notifyHostMaxStream()
        }
    }

    private fun observerData() {
        LogUtil.i(TAG, "targetFlag ${LogHelper.getRefreshType(targetFlag)}")
        mEngine?.run {
            // Without an engine and a view lifecycle owner nothing is observed, so the set stays
            // empty and no notification is sent.
            if (viewLifecycleOwner != null) {
                val lifecycleOwner = viewLifecycleOwner
                DataEngine.dataHelper.observeCombUserList(lifecycleOwner, Observer {
                    //用户列表变化时重新收集流路由打开的用户
                    collectStreamRouteOpened()
                })

                DataEngine.dataHelper.observeUserUpdate(lifecycleOwner, Observer {
                    it?.data ?: return@Observer
                    LogUtil.d(TAG, "addMeetingUserUpdateObserver userUpdateBus:$it")
                    // Only updates whose userType is 0 reach handlerUserUpdate.
                    if (it.data?.userType != null && it.data?.userType == 0) {
                        handlerUserUpdate(it)
                    }
                })

                // The emitted values are ignored. Each local observer makes handlerLocalUserUpdate
                // reread the local user from meeting data.
                DataEngine.dataHelper.observeAudioStatus(lifecycleOwner, Observer { rtcStatus ->
                    handlerLocalUserUpdate()
                })
                DataEngine.dataHelper.observeMicroStatus(lifecycleOwner, Observer { rtcStatus ->
                    handlerLocalUserUpdate()
                })

                DataEngine.dataHelper.observeCameraStatus(lifecycleOwner, Observer { rtcStatus ->
                    handlerLocalUserUpdate()
                })

                DataEngine.dataHelper.observeAudioUser(lifecycleOwner, Observer { c ->
                    handlerLocalUserUpdate()
                })
                DataEngine.dataHelper.observeCameraUser(lifecycleOwner, Observer { c ->
                    handlerLocalUserUpdate()
                })
            }
        }

    }

    fun getActivity(): Activity? {
        return mHostActWeak?.get()
    }

    override fun onCreateViewed() {
        super.onCreateViewed()
        // Observers are registered only once the view exists, because they bind to the view
        // lifecycle owner.
        observerData()
    }

}
