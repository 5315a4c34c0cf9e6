/*
 * Turns multi-device websocket notifications into EventBus posts that drive local device
 * switching, layout changes and status uploads. The callback object receives every notification.
 * Six of its overrides drop messages that have no data or an empty event, then pass the rest to
 * handleRtcCtrNotification. The other overrides post their bean directly, wrap it in a
 * NotifyBeanBus, or route it to onRtcDeviceChange. DataEngine's data helper is the shared state:
 * handlers read it to decide whether the local side owns a device, and onRtcDeviceChange writes
 * the current audio and camera device and user into it.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.bean.bus.NotifyBeanBus
import cn.norvavio.yun.meeting.common.bean.bus.RtcCrtTaskBus
import cn.norvavio.yun.meeting.common.bean.bus.RtcUploadTaskBus
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationLayoutModeChange
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationMultiDeviceMsgBean
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationMultiDeviceMsgDataBean
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationQueryContentByCtr
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationRtcDeviceChange
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationShrinkBtnActionBean
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.interfaces.MultiDevicePluginInterface
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil
import org.greenrobot.eventbus.EventBus

/**
 * 处理多设备消息逻辑
 */
class MultiDevicesPlugin : DataPluginBase(), MultiDevicePluginInterface {
    /**
     * Reaches the event switch only after posting a "response.switch.device" bus, so every event
     * string gets that bus, including unknown ones that end in the else branch. Layout and
     * screen-content beans are posted as they are. The four device events each build one
     * "switch.device.off_on" RtcCrtTaskBus, which is posted at the end.
     */
    fun handleRtcCtrNotification(event: String, multiDeviceMessage: NotificationMultiDeviceMsgDataBean) {
        LogUtil.d(
            LOGTAG,
            "handlerWssRtcCtrNotification() called with: event = $event, multiDeviceMessage = $multiDeviceMessage",
        )

        // 补全发送者的wps用户id
        if (multiDeviceMessage.senderWpsUserId <= 0) {
            // Writes back into the caller's bean, so the response bus below and any later reader
            // see the filled id. If the sender is not found among source users, the id becomes 0.
            multiDeviceMessage.senderWpsUserId = DataEngine.getDataHelper().getSourceUserByUserId(
                multiDeviceMessage.sender,
            )?.wpsUserId ?: 0
        }

        // 转发请求的发送者信息
        val cardBus = RtcCrtTaskBus.obtain()
        cardBus.event = "response.switch.device"
        cardBus.data?.apply {
            this.requestId = multiDeviceMessage.requestId
            this.senderUserId = multiDeviceMessage.sender
            this.senderWpsUserId = multiDeviceMessage.senderWpsUserId
            // Looks up the same sender again. The room id stays null when the sender is unknown,
            // and the bus is still posted.
            this.senderMeetingRoomId = DataEngine.getDataHelper().getSourceUserByUserId(
                multiDeviceMessage.sender,
            )?.meetingRoomId
        }
        EventBus.getDefault().post(cardBus)

        // Only the four device branches reach the shared post below with this set. Every other
        // branch, and every missing config, returns first.
        var notifyBus: NotifyBeanBus<*>? = null
        when (event) {//手机端切换麦克风、扬声器、摄像头
            "user.device.layout.switch" -> {
                //视图切换
                val layoutConfig = multiDeviceMessage.layoutConfig ?: return
                LogUtil.d(LOGTAG, "收到 切换视图为${layoutConfig.layoutMode}的通知")
                ToastUtil.showToastDebug("收到 切换视图为${layoutConfig.layoutMode}的通知")
                // The config object itself is posted, so subscribers match on its type. The return
                // skips the shared switch post.
                EventBus.getDefault().post(layoutConfig)
                return
            }
            "user.device.show.content" -> {
                //投屏内容
                val forScreenContentBean = multiDeviceMessage.forScreenContentBean ?: return
                LogUtil.d(LOGTAG, "收到 投屏内容为${forScreenContentBean}的通知")
                ToastUtil.showToastDebug("收到 投屏内容为${forScreenContentBean}的通知")
                EventBus.getDefault().post(forScreenContentBean)
                return
            }
            "user.device.audio.switch" -> {
                //音频
                val isMobileDevice = DataEngine.getDataHelper().isLocalUsedAudioDevice()
                if (!isMobileDevice) return
                val audioConfig = multiDeviceMessage.audioConfig ?: return
                LogUtil.d(LOGTAG, "收到${if (audioConfig.on) "连接" else "断开手机音频通知"}")
                ToastUtil.showToastDebug("收到${if (!audioConfig.on) "断开手机音频通知" else "连接"}")

                // obtain() is treated as nullable here; a null result ends handling without a
                // switch post.
                notifyBus = RtcCrtTaskBus.obtain() ?: return
                notifyBus.event = "switch.device.off_on"
                val data = notifyBus.data as RtcCrtTaskBus.RtcCrtTaskModel?
                data?.apply {
                    // 1：音频
                    this.what = 1
                    this.open = audioConfig.on
                    this.isForcedOpera = audioConfig.isForced
                }
            }
            "user.device.mic.switch" -> {
                //麦克风
                val isMobileDevice = DataEngine.getDataHelper().isLocalUsedAudioDevice()
                if (!isMobileDevice) return
                val micConfig = multiDeviceMessage.micConfig ?: return
                LogUtil.d(LOGTAG, "收到${if (micConfig.on) "打开" else "关闭手机麦克风通知"}")
                ToastUtil.showToastDebug("收到${if (!micConfig.on) "关闭手机麦克风通知" else "打开"}")

                notifyBus = RtcCrtTaskBus.obtain() ?: return
                notifyBus.event = "switch.device.off_on"
                val data = notifyBus.data as RtcCrtTaskBus.RtcCrtTaskModel?
                data?.apply {
                    // 2: 麦克风
                    this.what = 2
                    this.open = micConfig.on
                    this.isForcedOpera = micConfig.isForced
                }
            }
            "user.device.speaker.switch" -> {
                //扬声器
                val isMobileDevice = DataEngine.getDataHelper().isLocalUsedAudioDevice()
                if (!isMobileDevice) return
                val speakerConfig = multiDeviceMessage.speakerConfig ?: return
                LogUtil.d(LOGTAG, "收到${if (speakerConfig.on) "打开" else "关闭手机扬声器通知"}")
                // debug
                ToastUtil.showToastDebug("收到${if (!speakerConfig.on) "关闭手机扬声器通知" else "打开"}")
                // Unlike the audio and mic branches, this branch does not set isForcedOpera, so
                // that field keeps whatever value obtain() left in the model.
                notifyBus = RtcCrtTaskBus.obtain() ?: return
                notifyBus.event = "switch.device.off_on"
                val data = notifyBus.data as RtcCrtTaskBus.RtcCrtTaskModel?
                data?.apply {
                    // 3: 扬声器
                    this.what = 3
                    this.open = speakerConfig.on
                }
            }
            "user.device.camera.switch" -> {
                //摄像头
                val isMobileCameraDevice = DataEngine.getDataHelper().isLocalUsedCameraDevice()
                val isMobileDevice = DataEngine.getDataHelper().isLocalUsedCameraDevice()
                if (!isMobileCameraDevice || !isMobileDevice) return
                val cameraConfig = multiDeviceMessage.cameraConfig ?: return
                LogUtil.d(LOGTAG, "收到${if (cameraConfig.on) "打开" else "关闭手机摄像头通知"}")
                ToastUtil.showToastDebug("收到${if (!cameraConfig.on) "关闭手机摄像头通知" else "打开"}")
                notifyBus = RtcCrtTaskBus.obtain() ?: return
                notifyBus.event = "switch.device.off_on"
                val data = notifyBus.data as RtcCrtTaskBus.RtcCrtTaskModel?
                data?.apply {
                    // 4: 摄像头
                    this.what = 4
                    this.open = cameraConfig.on
                }
            }
            else -> return
        }
        // One post serves all four device branches. Each of them has assigned notifyBus, because
        // the other branches returned earlier.
        EventBus.getDefault().post(notifyBus)
    }

    /**
     * Exposed as a plain field for Java callers. getMSNotifyCallBack returns this same instance,
     * so registering either one gives the same handlers.
     */
    @JvmField
    val msNotifyCallBack = object : MSNotifyCallBackAdapter(null) {
        override fun notifyForScreen(notificationMultiDeviceMessage: NotificationMultiDeviceMsgBean) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyForScreen()")
            notificationMultiDeviceMessage?.let {
                it.data?.apply {
                    // The event comes from the outer bean and the payload from the inner data.
                    // This return inside the inline apply exits notifyForScreen itself.
                    if (TextUtils.isEmpty(notificationMultiDeviceMessage.event)) {
                        return
                    }
                    handleRtcCtrNotification(notificationMultiDeviceMessage.event, this)
                }
            }
        }

        // Posts the raw bean, so delivery depends only on subscribers of its type.
        override fun notifyQueryContentByCtr(data: NotificationQueryContentByCtr) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyQueryContentByCtr()")
            EventBus.getDefault().post(data)
        }

        /**
         * 收吧按钮状态转变
         */
        override fun notifyShrinkBtnActionByCtr(data: NotificationShrinkBtnActionBean) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyShrinkBtnActionByCtr()")
            EventBus.getDefault().post(data)
        }

        // Takes the same route as notifyForScreen. The event string, not the callback that
        // received it, chooses the branch in handleRtcCtrNotification.
        override fun notifyAudioSwitch(notificationMultiDeviceMessage: NotificationMultiDeviceMsgBean) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyAudioSwitch()")
            notificationMultiDeviceMessage?.let {
                it.data?.apply {
                    if (TextUtils.isEmpty(notificationMultiDeviceMessage.event)) {
                        return
                    }
                    handleRtcCtrNotification(notificationMultiDeviceMessage.event, this)
                }
            }
        }

        override fun notifyCameraSwitch(
            notificationMultiDeviceMessage: NotificationMultiDeviceMsgBean,
        ) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyCameraSwitch()")
            notificationMultiDeviceMessage?.let {
                it.data?.apply {
                    if (TextUtils.isEmpty(notificationMultiDeviceMessage.event)) {
                        return
                    }
                    handleRtcCtrNotification(notificationMultiDeviceMessage.event, this)
                }
            }
        }

        // Same guards and routing as the other switch callbacks. A mic callback carrying a layout
        // event would be handled as a layout switch.
        override fun notifyMicSwitch(notificationMultiDeviceMessage: NotificationMultiDeviceMsgBean) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyMicSwitch()")
            notificationMultiDeviceMessage?.let {
                it.data?.apply {
                    if (TextUtils.isEmpty(notificationMultiDeviceMessage.event)) {
                        return
                    }
                    handleRtcCtrNotification(notificationMultiDeviceMessage.event, this)
                }
            }
        }

        override fun notifySpeakerSwitch(notificationMultiDeviceMessage: NotificationMultiDeviceMsgBean) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifySpeakerSwitch()")
            notificationMultiDeviceMessage?.let {
                it.data?.apply {
                    if (TextUtils.isEmpty(notificationMultiDeviceMessage.event)) {
                        return
                    }
                    handleRtcCtrNotification(notificationMultiDeviceMessage.event, this)
                }
            }
        }

        // Handles the reply to an earlier switch request. Error code 255 shows a timeout toast but
        // does not stop the "handle.rtc.response" bus from being posted.
        override fun notifyMultiDeviceRtcSwitchResponse(data: NotificationMultiDeviceMsgBean) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyMultiDeviceRtcSwitchResponse()")
            data?.let {
                it.data?.apply {
                    if (TextUtils.isEmpty(data.event)) {
                        return
                    }
                    if (this.errorCode == 255) {
                        ToastUtil.showCenterToast("操作超时")
                    }
                    // 处理rtc设备开、关响应数据
                    val response = data.data
                    response?.let {
                        val cardBus = RtcCrtTaskBus.obtain()
                        cardBus.event = "handle.rtc.response"
                        cardBus.data?.apply {
                            this.requestId = it.requestId
                            this.senderUserId = it.sender
                            // Unlike handleRtcCtrNotification, this path does not fill in a
                            // missing wps id, so the value is forwarded exactly as received.
                            this.senderWpsUserId = it.senderWpsUserId
                            this.senderMeetingRoomId = DataEngine.getDataHelper().getSourceUserByUserId(
                                it.sender,
                            )?.meetingRoomId
                        }
                        EventBus.getDefault().post(cardBus)
                    }
                }
            }
        }

        // Wraps the inner data in a "user.rtc-device.update" NotifyBeanBus. Nothing is posted when
        // the data is null or the event is empty.
        override fun notifyLayoutModeChange(data: NotificationLayoutModeChange) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyLayoutModeChange()")
            data?.data?.apply {
                if (TextUtils.isEmpty(data.event)) {
                    return
                }
                val notifyBean = NotifyBeanBus<Any>("user.rtc-device.update")
                notifyBean.data = this
                EventBus.getDefault().post(notifyBean)
            }
        }

        // Checks rtcDeviceInfo here and again in onRtcDeviceChange, because that method can also
        // be called directly through the plugin interface.
        override fun notifyRtcDeviceChange(data: NotificationRtcDeviceChange) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyRtcDeviceChange()")
            data?.apply {
                if (this.rtcDeviceInfo == null) {
                    return
                }
                if (TextUtils.isEmpty(data.event)) {
                    return
                }
                onRtcDeviceChange(data)
            }
        }

        // Posts the leave notice with no guards. A null message or null data yields a bus whose
        // data is null.
        override fun notifyLeaveMeeting(data: NotificationMultiDeviceMsgBean) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyLeaveMeeting()")
            val notifyBean = NotifyBeanBus<Any>("device.user.leave.meeting")
            notifyBean.data = data?.data
            EventBus.getDefault().post(notifyBean)
        }

        override fun notifyLayoutSwitch(data: NotificationMultiDeviceMsgBean) {
            LogUtil.d(LOGTAG, "MeetingNotifyCB notifyLayoutSwitch()")
            data?.apply {
                if (this.data == null) {
                    return
                }
                if (TextUtils.isEmpty(data.event)) {
                    return
                }
                // Reads this.data after the null check above. The event decides whether the layout
                // branch or some other branch handles it.
                handleRtcCtrNotification(data.event, this.data)
            }
        }
    }

    /**
     * rtc设备发生变更,比如音频设备或者视频设备发生变更
     */
    override fun onRtcDeviceChange(notificationRtcDeviceChange: NotificationRtcDeviceChange) {
        // Decides by combUserUniqueKey whether the change belongs to the local account. A null
        // local user goes to the other-account branch, which only updates device records and posts
        // the change notice.
        LogUtil.d(LOGTAG, "rtcDeviceChange")
        if (notificationRtcDeviceChange.rtcDeviceInfo == null) {
            return
        }
        val localUser = DataEngine.getDataHelper().getLocalUserValue()
        val localUserUniqueKey = localUser?.combUserUniqueKey
        if (localUser != null && localUserUniqueKey == notificationRtcDeviceChange.rtcDeviceInfo.getCombUserUniqueKey()) {
            // The empty fallback only matters for the final notice, which isStrValid then
            // suppresses.
            val combUserUniqueKey = localUser.combUserUniqueKey
                ?: ""
            // This may be null. Audio treats a null state as on, while the camera treats it as
            // off.
            val rtcDeviceState = notificationRtcDeviceChange.rtcDeviceInfo.data
            notificationRtcDeviceChange.rtcDeviceInfo.audioUserId?.let {
                LogUtil.d(LOGTAG, "音频设备发生变更——————$it $rtcDeviceState")
                // Captured before setAudioDevice and setAudioUser overwrite the helper. Reading it
                // after those calls would return the new audio user instead of the previous one.
                // It is empty when there was no local audio user.
                val originalAudioDeviceComKey = if (DataEngine.getDataHelper().getLocalAudioUser() != null)
                    DataEngine.getDataHelper().getLocalAudioUser()?.userId
                else
                    ""
                DataEngine.getDataHelper().setAudioDevice(notificationRtcDeviceChange.rtcDeviceInfo)
                // Stores whatever the lookup returns, which may be null if the id matches no
                // source user.
                DataEngine.getDataHelper().setAudioUser(
                    DataEngine.getDataHelper().getSourceUserByUserId(it),
                )
                // 更新音频的开关+提示
                if (!TextUtils.isEmpty(it) && TextUtils.equals(localUser.userId, it)) {
                    // Example: audioState 1, micState 2, speakerState 0 gives audio off, mic on
                    // and speaker on. A null state gives audio on, speaker on and mic off, because
                    // the mic is on only when micState is exactly 2.
                    val audioStateOn: Boolean = rtcDeviceState == null || rtcDeviceState.audioState == 2 || rtcDeviceState.audioState == 0
                    val microOn: Boolean = rtcDeviceState?.micState == 2
                    val speakerOn: Boolean = rtcDeviceState == null || rtcDeviceState.speakerState == 2 || rtcDeviceState.speakerState == 0
                    // The flags are saved as the strings "1" or "0" under fixed keys before the
                    // delayed switch post is sent.
                    AppUtil.putKeyValue("microphone", if (microOn) "1" else "0")
                    AppUtil.putKeyValue("speaker", if (speakerOn) "1" else "0")

                    // The flags are captured now and posted later. The delay is 0 when there was
                    // no previous audio user and 200 otherwise.
                    ThreadManager.getInstance().runOnUiDelayed({
                        val notifyBus = RtcCrtTaskBus.obtain()
                        notifyBus?.let { bus ->
                            bus.event = "switch.device.off_on"
                            (bus.data as RtcCrtTaskBus.RtcCrtTaskModel?)?.apply {
                                // 1: 音频(麦克风+扬声器)
                                this.what = 1
                                this.open = audioStateOn
                                this.isForcedOpera = false
                                this.isNeedOpenMic = microOn
                                this.isNeedOpenSpeaker = speakerOn
                            }
                            EventBus.getDefault().post(bus)
                        }
                    }, if (TextUtils.isEmpty(
                            originalAudioDeviceComKey,
                        )
                    ) 0 else 200)
                } else {
                    // The local user held the audio device before this change and has now lost it,
                    // so a close command is sent.
                    if (TextUtils.equals(originalAudioDeviceComKey, localUser.userId)) {
                        val notifyBus = RtcCrtTaskBus.obtain()
                        notifyBus?.let { bus ->
                            bus.event = "switch.device.off_on"
                            (bus.data as RtcCrtTaskBus.RtcCrtTaskModel?)?.apply {
                                // 1: 音频
                                this.what = 1
                                this.open = false
                                this.isForcedOpera = false
                            }
                            EventBus.getDefault().post(bus)
                        }
                        if (TextUtils.isEmpty(it)) {
                            // This return exits onRtcDeviceChange itself, not just the let. It
                            // skips the camera section and the final "user.rtc-device.change"
                            // post.
                            return
                        }
                    }

                    rtcDeviceState?.apply {
                        // Builds one upload bus and fills only the fields whose incoming state
                        // differs from the helper's current status. Example: helper audio 2, mic
                        // 1, speaker 2 and incoming 2, 2, 2 set only microPhoneStatus.
                        val bus = RtcUploadTaskBus.obtain()
                        // 如果不相等的话, 才进行更新
                        if (DataEngine.getDataHelper().getAudioStatus() != rtcDeviceState.audioState && bus != null) {
                            (bus.data as RtcUploadTaskBus.RtcUploadTaskModel?)?.apply {
                                this.audioStatus = rtcDeviceState.audioState
                            }
                        }
                        // 如果不相等的话, 才进行更新
                        if (DataEngine.getDataHelper().getMicroStatus() != rtcDeviceState.micState && bus != null) {
                            (bus.data as RtcUploadTaskBus.RtcUploadTaskModel?)?.apply {
                                this.microPhoneStatus = rtcDeviceState.micState
                            }
                        }
                        // 如果不相等的话, 才进行更新
                        if (DataEngine.getDataHelper().getSpeakerStatus() != rtcDeviceState.speakerState && bus != null) {
                            (bus.data as RtcUploadTaskBus.RtcUploadTaskModel?)?.apply {
                                this.speakerPhoneStatus = rtcDeviceState.speakerState
                            }
                        }
                        // 状态信息, 彻底改变了再回上传
                        if (bus != null) {
                            val uploadModel = bus.data as RtcUploadTaskBus.RtcUploadTaskModel?
                            if (uploadModel != null && uploadModel.needSend()) {
                                // The bus is posted only when the model's needSend() accepts the
                                // fields set above.
                                EventBus.getDefault().post(bus)
                            }
                        }
                    } ?: run {
                        // A null state uploads mic and speaker status 1 without comparing against
                        // the helper. audioStatus is not set on this path.
                        val bus = RtcUploadTaskBus.obtain()
                        if (bus != null) {
                            (bus.data as RtcUploadTaskBus.RtcUploadTaskModel?)?.apply {
                                this.microPhoneStatus = 1
                                this.speakerPhoneStatus = 1
                            }
                            EventBus.getDefault().post(bus)
                        }
                    }
                }
            }
            // * 处理摄像头设备
            notificationRtcDeviceChange.rtcDeviceInfo.cameraUserId?.let { userId ->
                LogUtil.d(LOGTAG, "摄像头设备发生变更——————$userId  ${rtcDeviceState}")
                // Read before setCameraDevice and setCameraUser for the same reason as the audio
                // key above.
                val originalVideoDeviceComKey = if (DataEngine.getDataHelper().getLocalCameraUser() != null)
                    DataEngine.getDataHelper().getLocalCameraUser()?.userId
                else
                    ""
                DataEngine.getDataHelper().setCameraDevice(notificationRtcDeviceChange.rtcDeviceInfo)
                DataEngine.getDataHelper().setCameraUser(
                    DataEngine.getDataHelper().getSourceUserByUserId(userId),
                )
                // 更新摄像头的开关
                if (TextUtils.equals(userId, localUser.userId)) {
                    // The camera counts as on only when cameraState is exactly 2. A null state
                    // stores "0" and sends a close command.
                    val cameraStateOn = rtcDeviceState?.cameraState == 2
                    AppUtil.putKeyValue("camera", if (cameraStateOn) "1" else "0")
                    val notifyBus = RtcCrtTaskBus.obtain()
                    notifyBus?.let { bus ->
                        bus.event = "switch.device.off_on"
                        (bus.data as RtcCrtTaskBus.RtcCrtTaskModel?)?.apply {
                            // 4: 摄像头
                            this.what = 4
                            this.open = cameraStateOn
                        }
                        EventBus.getDefault().post(bus)
                    }
                } else {
                    // The local user held the camera before this change, so its camera is closed.
                    if (TextUtils.equals(originalVideoDeviceComKey, localUser.userId)) {
                        val notifyBus = RtcCrtTaskBus.obtain()
                        notifyBus?.let { bus ->
                            bus.event = "switch.device.off_on"
                            (bus.data as RtcCrtTaskBus.RtcCrtTaskModel?)?.apply {
                                // 4: 摄像头
                                this.what = 4
                                this.open = false
                            }
                            EventBus.getDefault().post(bus)
                        }
                        if (TextUtils.isEmpty(userId)) {
                            // Exits the whole method, which skips the final change notice.
                            return
                        }
                    }
                    // 更新摄像头状态信息
                    rtcDeviceState?.apply {
                        // 如果不相等的话, 才进行更新
                        if (DataEngine.getDataHelper().getCameraStatus() != rtcDeviceState.cameraState) {
                            val bus = RtcUploadTaskBus.obtain()
                            bus?.let { it ->
                                val data = it.data as RtcUploadTaskBus.RtcUploadTaskModel?
                                data?.apply {
                                    this.cameraStatus = rtcDeviceState.cameraState
                                }
                                EventBus.getDefault().post(bus)
                            }
                        }
                    } ?: run {
                        // A null state uploads cameraStatus 1 without comparing against the
                        // helper.
                        val bus = RtcUploadTaskBus.obtain()
                        bus?.let { it ->
                            val data = it.data as RtcUploadTaskBus.RtcUploadTaskModel?
                            data?.apply {
                                this.cameraStatus = 1
                            }
                            EventBus.getDefault().post(bus)
                        }
                    }
                }
            }
            // Reached only when neither early return fired. It announces the change under the
            // local user's key.
            if (CommonUtil.isStrValid(combUserUniqueKey)) {
                val notifyBus = NotifyBeanBus<Any>("user.rtc-device.change")
                notifyBus.data = combUserUniqueKey
                EventBus.getDefault().post(notifyBus)
            }
        } else {
            // 非本账号的设备变更, 只更新设备信息
            val rtcDeviceInfo = notificationRtcDeviceChange.rtcDeviceInfo
            // This path only updates the device records. It does not call setAudioUser or
            // setCameraUser and posts no switch or upload buses.
            if (rtcDeviceInfo != null) {
                if (rtcDeviceInfo.audioUserId != null) {
                    DataEngine.getDataHelper().setAudioDevice(rtcDeviceInfo)
                }
                if (rtcDeviceInfo.cameraUserId != null) {
                    DataEngine.getDataHelper().setCameraDevice(rtcDeviceInfo)
                }
                // The notice carries the other account's key, so subscribers can tell whose
                // devices changed.
                if (CommonUtil.isStrValid(rtcDeviceInfo.getCombUserUniqueKey())) {
                    val notifyBus = NotifyBeanBus<Any>("user.rtc-device.change")
                    notifyBus.data = rtcDeviceInfo.getCombUserUniqueKey()
                    EventBus.getDefault().post(notifyBus)
                }
            }
        }
    }

    /**
     * Returns the same field instance on every call rather than creating a new callback.
     */
    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter = msNotifyCallBack

    companion object {
        /**
         * Tag used by every log line in this plugin and its callback.
         */
        private const val LOGTAG = "MultiDevicePlugin"
    }
}
