/*
 * Exposes one meeting's shared state to the UI: device and media state is read from and written to
 * `DataEngine.dataHelper`, while room, application-count, file-share and subscription data live in
 * a single lazily created `MeetingChatViewModel`. Writes mostly go through `postValue`. Readers
 * either register a `LifecycleOwner`-bound observer or read the current value, falling back to 0
 * or a fresh `FIleStatus` when it is null. The open/closed checks treat status codes 0 and 2 as
 * open. `clearData` resets both stores together.
 */
package cn.norvavio.yun.meetingsdk.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.bean.chat.IMRoomInfoBean
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingsdk.bean.meeting.FIleStatus

import app.meeting.chat.MeetingChatViewModel

open class MeetingDataViewModel : MeetingBaseViewModel() {

    /**
     * Created on first access; every data method of this view model then reads and writes this
     * same instance.
     */
    val dataRepository: MeetingChatViewModel by lazy {
        MeetingChatViewModel()
    }

    val isMicAuthorized: Boolean
        get() = DataEngine.dataHelper.isMicAuthorized()

    /**
     * `fromType` defaults to 0, but an explicit null is passed through to the helper unchanged.
     */
    fun setAudioRouteStatus(stateLiveData: Int, fromType: Int? = 0) {
        DataEngine.dataHelper.setAudioRouteStatus(stateLiveData, fromType)
    }

    val audioRoute: Int
        get() = DataEngine.dataHelper.getAudioRoute()

    open fun setRtcDeviceUserStatus(status: Int): Int? {
        dataRepository.roomState.postValue(status)
        return dataRepository.roomState.value
    }
    /**
     * A null owner skips registration silently, so the observer is never called; the same holds
     * for the other observe methods here.
     */
    open fun observeImRoomInfo(owner: LifecycleOwner?, observer: Observer<IMRoomInfoBean>) {
        owner?.run {
            dataRepository.roomInfo.observe(owner, observer)
        }
    }
    fun postImRoomInfo(imRoomInfoBean: IMRoomInfoBean) {
        ThreadManager.getInstance().runOnUi {
            // `LiveData.setValue` must run on the main thread, which is why the assignment sits
            // inside `runOnUi` rather than being made directly.
            dataRepository.roomInfo.value = imRoomInfoBean
        }
    }
    fun getImRoomInfo() = dataRepository.roomInfo.value
    /**
     * 待入会申请数
     */
    open fun updateEnterMeetingApplyCount(count: Int) {
        dataRepository.unreadCount.postValue(count)
    }

    open fun observeEnterMeetingApplyCount(owner: LifecycleOwner?, observer: Observer<Int>) {
        owner?.run {
            dataRepository.unreadCount.observe(owner, observer)
        }
    }

    open fun getEnterMeetingApplyTipsCount(): Int {
        return dataRepository.unreadCount.value ?: 0
    }

    /**
     * 发言待处理申请数
     */
    open fun setSpeakApplyNotReadNum(num: Int) {
        // Unlike the neighbouring setters, this assigns the value directly instead of posting it,
        // so observers are notified synchronously and the caller must be on the main thread.
        dataRepository.pendingCount.value = num
    }

    open fun observeSpeakApplyCount(owner: LifecycleOwner?, observer: Observer<Int>) {
        owner?.run {
            dataRepository.pendingCount.observe(owner, observer)
        }
    }

    open fun getSpeakApplyNotReadNum(): Int {
        return dataRepository.pendingCount.value ?: 0
    }

    open fun getRtcDeviceUserStatus(): Int {
        return dataRepository.roomState.value?:0
    }


    open fun observeFileStatus(owner: LifecycleOwner?, observer: Observer<FIleStatus>) {
       owner?.run {
           dataRepository.fileShareStatus.observe(owner, observer)
       }
    }

    open fun clearFileStatus() {
        dataRepository.fileShareStatus.postValue(null)
    }

    //playMode文档模式，orientation 变化方向
    @Suppress("unused")
    open fun postFileStatus(playMode: Int?, orientation: Int? = null) {
        // Merges into the current status: only non-null arguments overwrite fields. For example,
        // current mode 1 and orientation 0, called with (null, 90), gives mode 1 and orientation
        // 90. The existing object is mutated before being posted.
        val fileStatus = dataRepository.fileShareStatus.value ?: FIleStatus()
        playMode?.run {
            fileStatus.fileDisPlayMode = this
        }
        orientation?.run {
            fileStatus.fileOrientation = this
        }
        dataRepository.fileShareStatus.postValue(fileStatus)
    }

    open fun getFileShareStatus(): FIleStatus {
        return dataRepository.fileShareStatus.value?: FIleStatus()
    }

    open fun getAudioSubscribeNum(): Int {
        return getAudioSubscribeUser().size
    }

    /**
     * 订阅音频用户
     *
     * @param agoraUserId
     * @param userId
     */
    open fun addAudioSubscribeUser(agoraUserId: Int, userId: String): java.util.HashMap<Int, String> {
        // Keyed by `agoraUserId`: adding an id that is already present replaces its `userId`, so
        // the size reported by `getAudioSubscribeNum` does not grow.
        getAudioSubscribeUser()[agoraUserId] = userId
        return getAudioSubscribeUser()
    }

    open fun getAudioSubscribeUser(): java.util.HashMap<Int, String> {
        return dataRepository.userNames
    }

    open fun delAudioSubscribeUser(agoraUserId: Int?): java.util.HashMap<Int, String> {
        // A null id leaves the map untouched; the map is returned either way.
        agoraUserId?.run { getAudioSubscribeUser().remove(agoraUserId) }
        return getAudioSubscribeUser()
    }

    open fun addVideoSubscribeUser(agoraUserId: Int, userId: String): java.util.HashMap<Int, String> {
        getVideoSubscribeUser()[agoraUserId] = userId
        return getVideoSubscribeUser()
    }

    open fun getVideoSubscribeUser(): HashMap<Int, String> {
        return dataRepository.fileNames
    }

    open fun delVideoSubscribeUser(agoraUserId: Int?): HashMap<Int, String> {
        agoraUserId?.run { getVideoSubscribeUser().remove(agoraUserId) }
        return getVideoSubscribeUser()
    }

    open fun setShareScreenUsers(user: MeetingUserBean?) {
        dataRepository.currentUser.value = user
    }

    fun getSpeakerStatus(): Int = DataEngine.dataHelper.getSpeakerStatus()
    open fun getMultiDeviceList(): List<MeetingUserBean>? = DataEngine.dataHelper.getMultiDeviceList()

    /**
     * The subscription maps are emptied at once, while file status, room state and room info are
     * posted asynchronously. The unread count, pending count and current user are not reset here.
     */
    fun clearData() {
        DataEngine.dataHelper.clear()

        dataRepository.fileShareStatus.postValue(null)
        dataRepository.roomState.postValue(0)
        dataRepository.userNames.clear()
        dataRepository.fileNames.clear()
        dataRepository.roomInfo.postValue(null)
    }


    open fun setCameraUser(meetingUser: MeetingUserBean?) {
        DataEngine.dataHelper.setCameraUser(meetingUser)
    }
    open fun getCameraUser() = DataEngine.dataHelper.getCameraUserValue()
    open fun setAudioUser(meetingUser: MeetingUserBean?) {
        DataEngine.dataHelper.setAudioUser(meetingUser)
    }
    open fun getAudioUser() = DataEngine.dataHelper.getAudioUserValue()

    open fun observeLinkTvList(owner: LifecycleOwner, observer: Observer<List<MeetingUserBean>>) {
        DataEngine.dataHelper.observeLinkTvList(owner, observer)
    }

    open fun getLinkTVList(): List<MeetingUserBean> {
        // Keeps only entries whose `deviceType` equals exactly "tv". A null device list yields an
        // empty list rather than null.
        val multiDeviceList = DataEngine.dataHelper.getMultiDeviceList()
        val linkTVs = arrayListOf<MeetingUserBean>()
        multiDeviceList?.run {
            forEach {
                if (it.deviceType == "tv") {
                    linkTVs.add(it)
                }
            }
        }
        return linkTVs
    }

    /**
     * Builds the full filtered list just to test that at least one TV entry exists.
     */
    open fun hasLinkTVDevice(): Boolean {
        return getLinkTVList().size > 0
    }

    open fun hasMultiDevice(): Boolean {
        return DataEngine.dataHelper.hasMultiDevice()
    }

    fun getAudioStatus(): Int {
        return DataEngine.dataHelper.getAudioStatus()
    }
    /**
     * Status 0 or 2 counts as open; any other value, for example 1, gives false. The camera,
     * microphone and speaker checks below follow the same rule.
     */
    fun isAudioOpen() = getAudioStatus() == 2 || getAudioStatus() == 0

    fun getCameraStatus(): Int {
        return DataEngine.dataHelper.getCameraStatus()
    }
    fun isCameraOpen() = getCameraStatus() == 2 || getCameraStatus() == 0

    fun getMicroStatus(): Int {
        return DataEngine.dataHelper.getMicroStatus()
    }
    fun isMicOpen() = getMicroStatus() == 2 || getMicroStatus() == 0

    open fun getAudioUserId(): String {
        return getAudioUser()?.userId ?:""
    }
    /**
     * 是否为扬声器模式
     */
    fun isSpeakerOpen() = getSpeakerStatus() == 2 || getSpeakerStatus() == 0

    // The same states as properties, as the meeting views read them from Kotlin.
    @get:JvmName("audioUserValue") val audioUser: MeetingUserBean? get() = getAudioUser()
    @get:JvmName("cameraUserValue") val cameraUser: MeetingUserBean? get() = getCameraUser()
    @get:JvmName("audioUserIdValue") val audioUserId: String get() = getAudioUserId()
    @get:JvmName("speakerStatusValue") val speakerStatus: Int get() = getSpeakerStatus()
    @get:JvmName("microStatusValue") val microStatus: Int get() = getMicroStatus()
    @get:JvmName("cameraStatusValue") val cameraStatus: Int get() = getCameraStatus()
    @get:JvmName("isAudioOpenValue") val isAudioOpen: Boolean get() = isAudioOpen()
    @get:JvmName("isCameraOpenValue") val isCameraOpen: Boolean get() = isCameraOpen()
    @get:JvmName("isMicOpenValue") val isMicOpen: Boolean get() = isMicOpen()
}
