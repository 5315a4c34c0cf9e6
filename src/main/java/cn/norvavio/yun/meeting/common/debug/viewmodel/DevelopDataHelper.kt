/*
 * Holds the meeting module's debug settings as one shared object. Each setting lives in a LiveData
 * that UI code observes, and its value is also saved in the default SharedPreferences. init copies
 * the stored values into the LiveData fields; until it runs, the fields hold their constructor
 * defaults. The setters change a LiveData only when the value differs, and the branch setter also
 * passes the branch to the HTTP manager. The getters for the meeting info panel, the network panel
 * and the server branch return a value only while developer mode is on.
 */
package cn.norvavio.yun.meeting.common.debug.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCChannelProfile
import cn.norvavio.yun.meeting.common.debug.bean.AudioConfigBean
import cn.norvavio.yun.meeting.common.debug.bean.VideoConfigBean
import cn.norvavio.yun.meeting.common.debug.config.MeetingRoomSceneConfigManager
import cn.norvavio.yun.meeting.common.debug.model.AudioConfigModel
import cn.norvavio.yun.meeting.common.debug.model.LogConfigModel
import cn.norvavio.yun.meeting.common.debug.model.VideoConfigModel
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager
import cn.norvavio.yun.meeting.common.util.MeetingLiveData
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingsdk.R

class DevelopDataHelper {
    companion object {
        /**
         * The field and getInstance both return the single object built in
         * DevelopDataHelperHolder.
         */
        @JvmField
        val instance: DevelopDataHelper = DevelopDataHelperHolder.instance

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Server branch name; getServerBranch returns "" for it while developer mode is off.
     */
    private val branchServer = MeetingLiveData("", false)
    private val meetingInfoEnable = MutableLiveData(false)
    private val networkInfoEnable = MutableLiveData(false)
    /**
     * Channel profile saved as a numeric string; only getChanelProfile converts it, so the default
     * "1" means live broadcasting.
     */
    private val rtcChanelProfile = MeetingLiveData("1", false)
    /**
     * Scene code that observers receive; only init and setMeetingScene write it.
     */
    private val meetingScene = MeetingLiveData("0", false)

    /**
     * Defaults to true and, unlike the panel flags, does not depend on developer mode.
     */
    private val localAccessPointEnable = MutableLiveData(true)

    object DevelopDataHelperHolder {
        val instance = DevelopDataHelper()
    }

    /**
     * Master switch read by isDebuggable; the panel and branch getters check it.
     */
    private val developerEnable = MutableLiveData(false)
    /**
     * Built lazily on first use, for example by initAudioConfig or resetData.
     */
    val audioConfigModel by lazy {
        AudioConfigModel()
    }

    val videoConfigModel by lazy {
        VideoConfigModel()
    }

    val logConfigModel by lazy {
        LogConfigModel()
    }

    /**
     * debugEnable is used only when the developer key has never been saved: a stored false with
     * debugEnable true gives false.
     */
    fun init(context: Context, debugEnable: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        developerEnable.value = sp.getBoolean(context.getString(R.string.meetingcommon_debug_key_enable), debugEnable)

        val serverBranch = sp.getString(
            context.getString(R.string.meetingcommon_debug_key_branch_edit),
            ""
        ) ?: ""
        // Goes through setBranchServer so the HTTP manager receives the stored branch even when
        // the LiveData already holds it, as with "" on first run.
        setBranchServer(serverBranch)

        meetingInfoEnable.value =
            sp.getBoolean(context.getString(R.string.meetingcommon_debug_key_meeting_panel_enable), false)
        networkInfoEnable.value =
            sp.getBoolean(context.getString(R.string.meetingcommon_debug_key_net_panel_enable), false)
        logConfigModel.init(context)
        // Kept as a string here; it becomes a profile only in getChanelProfile.
        rtcChanelProfile.value = sp.getString(
            context.getString(R.string.meetingcommon_debug_key_rtc_channel_profile),
            "1"
        )

        localAccessPointEnable.value = sp.getBoolean(
            context.getString(R.string.meetingcommon_debug_key_local_access_point),
            true
        )
        // Saves the resolved developer flag so later starts no longer fall back to debugEnable; a
        // failed commit is only logged.
        try {
            sp.edit()
                .putBoolean(context.getString(R.string.meetingcommon_debug_key_enable), developerEnable.value ?: false)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A scene cached by the scene config manager overrides the stored preference: it is
        // written to the preference and posted to observers. An empty or null cache leaves both
        // unchanged.
        val cacheScene = MeetingRoomSceneConfigManager.getInstance().getCacheScene()

        if (!TextUtils.isEmpty(cacheScene)) {
            try {
                sp.edit()
                    .putString(
                        context.getString(R.string.meetingcommon_debug_key_meetingroom_scenario),
                        cacheScene ?: "0"
                    )
                    .commit()
                // postValue delivers on the main thread later, so observers may not have the scene
                // yet when init returns.
                meetingScene.postValue(cacheScene ?: "0")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Restores every setting to its default in one preference batch; isCloseDeveloper true also
     * turns developer mode off, while false leaves it on.
     */
    fun resetData(isCloseDeveloper: Boolean) {
        val context = AppUtil.getApp()
        // One editor collects all the writes, and apply at the end saves them asynchronously,
        // unlike the blocking commit calls elsewhere.
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
        // Also clears the branch held by the HTTP manager.
        setBranchServer("")
        sp.putString(context.getString(R.string.meetingcommon_debug_key_branch_edit), "")
        logConfigModel.resetData(AppUtil.getApp())
        // These direct value assignments need the main thread, because LiveData.setValue rejects
        // calls from other threads.
        meetingInfoEnable.value = false
        sp.putBoolean(context.getString(R.string.meetingcommon_debug_key_meeting_panel_enable), false)
        networkInfoEnable.value = false
        sp.putBoolean(context.getString(R.string.meetingcommon_debug_key_net_panel_enable), false)
        audioConfigModel.resetData(AppUtil.getApp())
        videoConfigModel.resetData(AppUtil.getApp())
        rtcChanelProfile.value = "1"
        sp.putString(context.getString(R.string.meetingcommon_debug_key_rtc_channel_profile), "1")

        localAccessPointEnable.value = true
        sp.putBoolean(context.getString(R.string.meetingcommon_debug_key_local_access_point), true)

        developerEnable.value = !isCloseDeveloper
        sp.putBoolean(context.getString(R.string.meetingcommon_debug_key_enable), !isCloseDeveloper)
        sp.apply()
    }

    fun initAudioConfig(context: Context, bean: AudioConfigBean?) {
        audioConfigModel.init(context, bean)
    }

    fun initVideoConfig(context: Context, bean: VideoConfigBean?) {
        videoConfigModel.init(context, bean)
    }

    fun getAudioConfigDesc(): String {
        return audioConfigModel.getAudioConfigDesc()
    }

    /**
     * Returns false whenever developer mode is off, whatever the stored flag says.
     */
    fun isShowMeetingInfoEnable(): Boolean {
        return if (isDebuggable()) {
            meetingInfoEnable.value ?: false
        } else {
            false
        }
    }

    fun isShowNetworkPanel(): Boolean {
        return if (isDebuggable()) {
            networkInfoEnable.value ?: false
        } else {
            false
        }
    }

    /**
     * Does not depend on developer mode; a null value counts as enabled.
     */
    fun isLocalAccessPointEnable(): Boolean {
        return localAccessPointEnable.value ?: true
    }

    fun isDebuggable(): Boolean {
        return developerEnable.value ?: false
    }

    /**
     * A null profile string falls through to live broadcasting in transformChannelProfile.
     */
    fun getChanelProfile(): KSRTCChannelProfile {
        return transformChannelProfile(rtcChanelProfile.value?.toInt())
    }

    // Stored profile values: 0 = communication, 1 = live broadcasting, 2 = game; anything else is live broadcasting
    private fun transformChannelProfile(value: Int?): KSRTCChannelProfile {
        return when (value) {
            null -> KSRTCChannelProfile.CHANNEL_PROFILE_LIVE_BROADCASTING
            0 -> KSRTCChannelProfile.CHANNEL_PROFILE_COMMUNICATION
            1 -> KSRTCChannelProfile.CHANNEL_PROFILE_LIVE_BROADCASTING
            2 -> KSRTCChannelProfile.CHANNEL_PROFILE_GAME
            else -> KSRTCChannelProfile.CHANNEL_PROFILE_LIVE_BROADCASTING
        }
    }

    /**
     * Posts only on a change; observers receive the value later on the main thread, so a getter
     * called right away can still return the old value.
     */
    internal fun setNetPanelEnable(showNetPanel: Boolean) {
        if (networkInfoEnable.value != showNetPanel) {
            networkInfoEnable.postValue(showNetPanel)
        }
    }

    /**
     * On the main thread the value is set at once so readers see it immediately; on other threads
     * it is posted, since setValue works only on the main thread.
     */
    internal fun setDeveloperEnable(enable: Boolean) {
        if (developerEnable.value != enable) {
            if (ThreadManager.getInstance().isMainThread) {
                developerEnable.value = enable
            } else {
                developerEnable.postValue(enable)
            }
        }
    }

    /**
     * Sets meetingInfoEnable, the flag that isShowMeetingInfoEnable reads.
     */
    internal fun setAccessCodeEnable(enable: Boolean) {
        if (meetingInfoEnable.value != enable) {
            meetingInfoEnable.postValue(enable)
        }
    }

    /**
     * The HTTP manager is updated on every call, even when the LiveData already holds newBranch;
     * only observers are spared a repeat.
     */
    internal fun setBranchServer(newBranch: String) {
        MeetingCommonHttpManager.getInstance().setServerBranch(newBranch)
        if (!TextUtils.equals(branchServer.value, newBranch)) {
            if (ThreadManager.getInstance().isMainThread) {
                branchServer.value = newBranch
            } else {
                branchServer.postValue(newBranch)
            }
        }
    }

    /**
     * Returns "" while developer mode is off, even though the HTTP manager may still hold a
     * non-empty branch.
     */
    fun getServerBranch(): String {
        return if (isDebuggable()) {
            branchServer.value ?: ""
        } else {
            ""
        }
    }

    /**
     * With a null owner the observer is registered by observeForever and stays until the caller
     * removes it; with an owner it is removed when the owner is destroyed.
     */
    fun observeDeveloperEnable(lifecycleOwner: LifecycleOwner?, observer: Observer<Boolean>) {
        if (lifecycleOwner != null) {
            developerEnable.observe(lifecycleOwner, observer)
        } else {
            developerEnable.observeForever(observer)
        }
    }

    fun observeNetPanelEnable(lifecycleOwner: LifecycleOwner?, observer: Observer<Boolean>) {
        if (lifecycleOwner != null) {
            networkInfoEnable.observe(lifecycleOwner, observer)
        } else {
            networkInfoEnable.observeForever(observer)
        }
    }

    fun observeMeetingInfoEnable(lifecycleOwner: LifecycleOwner?, observer: Observer<Boolean>) {
        if (lifecycleOwner != null) {
            meetingInfoEnable.observe(lifecycleOwner, observer)
        } else {
            meetingInfoEnable.observeForever(observer)
        }
    }

    fun observeBranchServer(lifecycleOwner: LifecycleOwner?, observer: Observer<String>) {
        if (lifecycleOwner != null) {
            branchServer.observe(lifecycleOwner, observer)
        } else {
            branchServer.observeForever(observer)
        }
    }

    /**
     * The flag is saved before the LiveData is updated; if commit throws, setDeveloperEnable is
     * skipped, so both keep the old value.
     */
    fun debuggable(debugEnable: Boolean) {
        try {
            PreferenceManager.getDefaultSharedPreferences(AppUtil.getApp())
                .edit().putBoolean(AppUtil.getApp().getString(R.string.meetingcommon_debug_key_enable), debugEnable)
                .commit()
            setDeveloperEnable(debugEnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changes only the LiveData; this method does not write the preference.
     */
    internal fun setRtcChanelProfile(profile: String) {
        if (!TextUtils.equals(rtcChanelProfile.value, profile)) {
            if (ThreadManager.getInstance().isMainThread) {
                rtcChanelProfile.value = profile
            } else {
                rtcChanelProfile.postValue(profile)
            }
        }
    }

    internal fun setLocalAccessPointEnable(enable: Boolean) {
        if (localAccessPointEnable.value != enable) {
            localAccessPointEnable.postValue(enable)
        }
    }

    /**
     * Shows a toast for "0", "1", "2" or an unknown code, posts the scene to observers, and caches
     * it in the scene config manager, where init reads it back.
     */
    fun setMeetingScene(scene: String) {
        val tips = when (scene) {
            "0" -> "已经切换到会议室场景"
            "1" -> "已经切换到办公室场景"
            "2" -> "已经切换到仅投屏场景"
            else -> {
                "已经切换到未知场景scene=${scene}"
            }
        }
        ToastUtil.showCenterToast(tips)
        meetingScene.postValue(scene)
        MeetingRoomSceneConfigManager.getInstance().cacheMeetingRoomScene(scene)
    }

    fun observeMeetingRoomScene(lifecycleOwner: LifecycleOwner?, observer: Observer<String>) {
        if (lifecycleOwner != null) {
            meetingScene.observe(lifecycleOwner, observer)
        } else {
            meetingScene.observeForever(observer)
        }
    }

    /**
     * Empty input does nothing; otherwise the scene is saved to the preference and cached, but
     * meetingScene observers are not told.
     */
    fun initMeetingRoomScene(meetingRoomScene: String) {
        if (!TextUtils.isEmpty(meetingRoomScene)) {
            try {
                PreferenceManager.getDefaultSharedPreferences(AppUtil.getApp())
                    .edit()
                    .putString(
                        AppUtil.getApp()
                            .getString(R.string.meetingcommon_debug_key_meetingroom_scenario), meetingRoomScene
                    )
                    .commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            MeetingRoomSceneConfigManager.getInstance().cacheMeetingRoomScene(meetingRoomScene)
        }
    }
}
