/*
 * Decides which remote video streams in the multi-grid view stay subscribed, based on item
 * exposure reports. onUserExpose and onUserUnExpose record the latest state per user key. After
 * 200 ms on the UI thread, they apply that state only if it has not flipped in the meantime.
 * collectVisibleUser then moves the key between two sets and, on a real change, unmutes visible
 * users or mutes hidden ones through the IVideoSubscribe callback. clear drops all of this state.
 */
package cn.norvavio.yun.meeting.common.view.widget.expose

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil

import java.util.Collections
import java.util.HashMap
import java.util.HashSet

/**
 * 供视频多宫格 item曝光管理类
 */
class ExposeItemViewManager private constructor() : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "ExposeItemViewManager"
        private const val SAFE_CHECK_DELAY_TIME = 200L


        @JvmStatic
        fun getInstance(): ExposeItemViewManager {
            return Holder.instance
        }
    }


    /**
     * Receiver of mute requests. While it is null, requests are dropped but the sets still change,
     * and nothing is replayed once a callback is set.
     */
    private var videoSubscribe: IVideoSubscribe? = null
    /**
     * A key sits in at most one of this set and inVisibleUserSet, because collectVisibleUser
     * removes it from the other set before adding.
     */
    private val visibleUserSet = Collections.synchronizedSet(HashSet<String>())
    private val inVisibleUserSet = Collections.synchronizedSet(HashSet<String>())
    /**
     * Latest pending state per user key, true for expose and false for unexpose. An entry removed
     * by clear reads as null, so runnables queued before clear do nothing.
     */
    private var mTempExposeMap =
        Collections.synchronizedMap(HashMap<String, Boolean>())


    private fun collectVisibleUser(
        combUser: CombUser,
        visible: Boolean, position: Int, exposeInfo: ExposeInfo
    ) {

        val combUserUniqueKey = combUser.combUserUniqueKey
        // result is the mute flag: visible users get false (unmute) and hidden users get true
        // (mute).
        val result: Boolean
        if (visible) {
            if (inVisibleUserSet.contains(combUserUniqueKey)) {
                inVisibleUserSet.remove(combUserUniqueKey)
            }
            // add returns false when the key is already visible, so a repeated report sends no
            // second request.
            if (!visibleUserSet.add(combUserUniqueKey)) {
                return
            }
            LogUtil.d(
                TAG,
                "collectVisibleUser----> position=$position combUser=${combUser.cameraUser?.deviceName} exposeInfo=${exposeInfo.reason}" +
                        "  visible=$visible"
            )
            result = false
        } else {
            if (visibleUserSet.contains(combUserUniqueKey)) {
                visibleUserSet.remove(combUserUniqueKey)
            }
            if (!inVisibleUserSet.add(combUserUniqueKey)) {
                return
            }
            LogUtil.d(
                TAG,
                "collectVisibleUser----> position=$position combUser=${combUser.cameraUser?.deviceName} exposeInfo=${exposeInfo.reason}" +
                        "  visible=$visible"
            )
            result = true
        }
        muteRemoteUserVideo(combUser, result)
    }

    private fun muteRemoteUserVideo(uid: Int, mute: Boolean) {
        muteRemoteUserVideo(uid, mute, true)
    }

    private fun muteRemoteUserVideo(
        uid: Int,
        mute: Boolean,
        checkVisibility: Boolean
    ) {
        val combUser = DataEngine.dataHelper.getUserWithAgoraUserID(uid)
        // Only unmuting is gated. A mute always reaches the callback, but an unmute needs the user
        // to be found by its Agora id and to be in visibleUserSet.
        if (!mute && checkVisibility) {
            if (combUser == null || !visibleUserSet.contains(combUser.combUserUniqueKey)) {
                LogUtil.d(TAG, "不可见用户不能订阅：$uid ${combUser?.deviceName}")
                return
            }
        }
        videoSubscribe?.muteUserRemoteVideoStream(uid, mute)
    }

    /**
     * A mute with a non-empty linked device list targets each linked device's agoraUserId and not
     * the camera user. An unmute, or a mute with no linked devices, acts on the camera user only
     * and does nothing when cameraUser is null.
     */
    private fun muteRemoteUserVideo(combUser: CombUser, mute: Boolean) {
        LogUtil.d(TAG, "muteRemoteUserVideo---->  combUser=${combUser.cameraUser?.deviceName} ${combUser.cameraUser?.name}  ${combUser.cameraUser?.agoraUserId} mute=$mute")
        if (mute && CommonUtil.isListValid(combUser.getLinkDeviceList())) {
            for (combLeft in combUser.getLinkDeviceList()!!) {
                muteRemoteUserVideo(combLeft.agoraUserId, mute)
            }
        } else {
            combUser.cameraUser?.let {
                muteRemoteUserVideo(it.agoraUserId, mute)
            }
        }
    }

    /**
     * After this, setVideoSubscribeCallback must be called again before any request reaches the
     * video layer.
     */
    fun clear() {
        visibleUserSet.clear()
        inVisibleUserSet.clear()
        mTempExposeMap.clear()
        videoSubscribe = null
    }

    fun isUserVisible(combUserId: String): Boolean {
        if (DataEngine.dataHelper.getCombUser(combUserId) != null) {
            return visibleUserSet.contains(combUserId)
        }
        return false
    }


    override fun onDestroy(owner: LifecycleOwner) {
        clear()
    }


    /**
     * Each call queues its own runnable. If onUserUnExpose follows within 200 ms, the flag becomes
     * false, so this runnable finds no match and only the unexpose is applied.
     */
    fun onUserExpose(exposeInfo: ExposeInfo, combUser: CombUser, position: Int) {
        LogUtil.d(
            TAG,
            "onUserExpose----> position=$position combUser=${combUser.cameraUser?.deviceName} exposeInfo=${exposeInfo.reason}"
        )
        mTempExposeMap[combUser.combUserUniqueKey] = true
        ThreadManager.getInstance().runOnUiDelayed(Runnable {
            if (mTempExposeMap[combUser.combUserUniqueKey] == true) {
                collectVisibleUser(combUser, true, position, exposeInfo)
            }
        }, SAFE_CHECK_DELAY_TIME)
    }

    /**
     * Mirror of onUserExpose: the hidden state applies only if no expose came for the same key in
     * the meantime.
     */
    fun onUserUnExpose(exposeInfo: ExposeInfo, combUser: CombUser, position: Int) {
        LogUtil.d(
            TAG,
            "onUserUnExpose----> position=$position combUser=${combUser.cameraUser?.deviceName} exposeInfo=${exposeInfo.reason}"
        )
        mTempExposeMap[combUser.combUserUniqueKey] = false
        ThreadManager.getInstance().runOnUiDelayed(Runnable {
            if (mTempExposeMap[combUser.combUserUniqueKey] == false) {
                collectVisibleUser(combUser, false, position, exposeInfo)
            }
        }, SAFE_CHECK_DELAY_TIME)
    }

    fun setVideoSubscribeCallback(callback: IVideoSubscribe) {
        this.videoSubscribe = callback
    }

    interface IVideoSubscribe {
        fun muteUserRemoteVideoStream(
            uid: Int,
            mute: Boolean
        )
    }

    /**
     * Holds the single instance, created on first access and returned by getInstance.
     */
    object Holder {
        val instance = ExposeItemViewManager()
    }
}
