/*
 * Holds the video debug settings as LiveData: the two panel toggles, the hardware encoder and
 * decoder flags, the camera capture format and a video encoder config. init seeds them from a
 * VideoConfigBean and the default SharedPreferences. When DevelopDataHelper reports debuggable,
 * stored preference values win over the bean. Otherwise the bean values, or device-based defaults,
 * are written back to the preferences. Getters fall back to the bean or device defaults while a
 * LiveData holds null, and resetData restores those defaults in memory and in preferences
 * together.
 */
package cn.norvavio.yun.meeting.common.debug.model

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCCameraConfig
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCVideoEncoderConfig
import cn.norvavio.yun.meeting.common.debug.DeviceCheckHelper
import cn.norvavio.yun.meeting.common.debug.bean.VideoConfigBean
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meeting.common.util.MeetingLiveData
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R

class VideoConfigModel {

    companion object {
        const val TAG = "VideoConfigModel"
    }

    /**
     * Panel visibility flags start false; init reads them from preferences and resetData clears
     * both the LiveData and the stored keys.
     */
    private val videoSubscribeEnable = MutableLiveData(false)
    private val videoEncoderEnable = MutableLiveData(false)

    private val videoEncoderConfig: MeetingLiveData<KSRTCVideoEncoderConfig> =
        MeetingLiveData(true)
    /**
     * Starts true unless DeviceCheckHelper reports isMiTVANSP0, the same rule init and resetData
     * use when no bean value exists.
     */
    private val videoHwEncoderEnable: MeetingLiveData<Boolean> =
        MeetingLiveData(!DeviceCheckHelper.getInstance().isMiTVANSP0(), true)
    private val videoHwDecoderEnable: MeetingLiveData<Boolean> = MeetingLiveData(false, true)
    private val cameraCaptureConfigLiveData: MeetingLiveData<KSRTCCameraConfig> =
        MeetingLiveData(true)

    /**
     * Bean passed to init, kept so the getters and resetData can fall back to its values.
     */
    private var defaultVideoConfig: VideoConfigBean? = null;

    /**
     * Until this runs, cameraCaptureConfigLiveData is empty, so getCameraCaptureConfig builds the
     * device default on each call.
     */
    internal fun init(context: Context, videoConfig: VideoConfigBean?) {

        LogUtil.d(
            "AudioConfigModel",
            "init | 下发视频配置： " + (videoConfig?.toString())
        )

        val isDebuggable: Boolean = DevelopDataHelper.getInstance().isDebuggable()

        defaultVideoConfig = videoConfig

        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        videoSubscribeEnable.value =
            sp.getBoolean(context.getString(R.string.meetingcommon_debug_key_rtc_video_subscribe_panel), false)

        videoEncoderEnable.value = sp.getBoolean(context.getString(
            R.string.meetingcommon_debug_key_rtc_video_state_panel),
                false)

        // With no bean, hardware encoding defaults to on except on isMiTVANSP0 devices. In debug
        // mode this is only the default for the stored key; otherwise it overwrites the key
        // synchronously via commit.
        var tempEnable = videoConfig?.isVideoHwEncoderEnable() ?: !DeviceCheckHelper.getInstance().isMiTVANSP0();
        videoHwEncoderEnable.value = if (isDebuggable) {
            sp.getBoolean(
                context.getString(
                    R.string.meetingcommon_debug_key_local_video_hw_encoder
                ),
                tempEnable
            )
        } else {
            sp.edit().putBoolean(
                context.getString(
                    R.string.meetingcommon_debug_key_local_video_hw_encoder
                ),
                tempEnable
            )
                .commit()

            tempEnable
        }

        // Decoder defaults to off when the bean is null or gives no value.
        tempEnable = videoConfig?.isVideoHwDecoderEnable()?:false
        videoHwDecoderEnable.value = if (isDebuggable) {
            sp.getBoolean(
                context.getString(
                    R.string.meetingcommon_debug_key_local_video_hw_decoder
                ),
                tempEnable
            )
        } else {
            sp.edit().putBoolean(
                context.getString(
                    R.string.meetingcommon_debug_key_local_video_hw_decoder
                ),
                tempEnable
            )
                .commit()
            tempEnable
        }


        val config = KSRTCCameraConfig()
        // Index "3" maps to 960x540 and "5" to 1920x1080 in getResRate. Unlike the frame index,
        // the chosen resolution is written back to preferences in both modes.
        var videoRes = videoConfig?.captureResIndex(context) ?: (if (DeviceCheckHelper.getInstance().isMiTVANSP0()) "3" else "5") // 1080P
        if (isDebuggable) {
            // getString can return null under its nullable signature, so the elvis keeps the
            // earlier index.
            videoRes = sp.getString(
                    context.getString(
                            R.string.meetingcommon_debug_key_local_video_res_capture
                    ), videoRes
            ) ?: videoRes
        }
        sp.edit()
                .putString(
                        context.getString(R.string.meetingcommon_debug_key_local_video_res_capture),
                        videoRes
                )
                .commit()

        // For example, "5" becomes "1920x1080" and then ["1920", "1080"]; an unknown index yields
        // 1280x720.
        val wh = getResRate(videoRes)

        // The default frame index "5" resolves to 30 fps in getFrameRate.
        var frameIndex = videoConfig?.captureFrameIndex(context) ?: "5"
        if (isDebuggable) {
            frameIndex = sp.getString(
                    context.getString(
                            R.string.meetingcommon_debug_key_local_video_frame_rate_capture
                    ), frameIndex) ?: frameIndex
        }else {
            sp.edit()
                    .putString(
                            context.getString(
                                    R.string.meetingcommon_debug_key_local_video_frame_rate_capture
                            ),
                            frameIndex
                    )
                    .commit()
        }
        val frameRate = getFrameRate(frameIndex)
        // For example, resolution "3" with frame "5" gives CaptureFormat(960, 540, 30).
        config.captureFormat = KSRTCCameraConfig.CaptureFormat(
                wh[0].toInt(),
                wh[1].toInt(),
                frameRate
        )
        // Every path that builds a capture config here sets the rear camera and disables following
        // the encode dimension ratio.
        config.followEncodeDimensionRatio = false
        config.cameraDirection = KSRTCCameraConfig.CameraDirection.CAMERA_REAR
        cameraCaptureConfigLiveData.value = config
    }

    fun isShowVideoEncodeEnable() = videoEncoderEnable.value ?: false

    fun isShowVideoSubscribePanel() = videoSubscribeEnable.value ?: false

    /**
     * Falls back from the LiveData value to the bean, then to false.
     */
    fun videoHWDecoderEnable() = videoHwDecoderEnable.value ?: defaultVideoConfig?.isVideoHwDecoderEnable() ?: false

    fun videoHWEncoderEnable() = videoHwEncoderEnable.value ?: defaultVideoConfig?.isVideoHwEncoderEnable() ?: !DeviceCheckHelper.getInstance().isMiTVANSP0()

    /**
     * The fallback config is built fresh on each call and is not stored in the LiveData.
     */
    fun getCameraCaptureConfig() =cameraCaptureConfigLiveData.value ?: getDefaultCameraCaptureConfig()

    /**
     * Low-performance devices get 960x540 at 30 fps; all others get 1920x1080 at 30 fps.
     */
    private fun getDefaultCameraCaptureConfig(): KSRTCCameraConfig {
        val config = KSRTCCameraConfig()
        config.captureFormat =
            if (isLowPerformanceDevice()) KSRTCCameraConfig.CaptureFormat(960, 540, 30) else KSRTCCameraConfig.CaptureFormat(
                1920,
                1080,
                30
            )
        config.cameraDirection = KSRTCCameraConfig.CameraDirection.CAMERA_REAR
        config.followEncodeDimensionRatio = false
        return config
    }
    /**
     * A null owner registers the observer with observeForever, so it receives updates regardless
     * of any lifecycle state.
     */
    fun observeLocalVideoStatePanelEnable(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<Boolean>
    ) {
        if (lifecycleOwner != null) {
            videoEncoderEnable.observe(lifecycleOwner, observer)
        } else {
            videoEncoderEnable.observeForever(observer)
        }
    }

    fun observeVideoEncoderConfig(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<KSRTCVideoEncoderConfig?>
    ) {
        if (lifecycleOwner != null) {
            videoEncoderConfig.observe(lifecycleOwner, observer)
        } else {
            videoEncoderConfig.observeForever(observer)
        }
    }

    fun observeVideoSubscribeStatePanelEnable(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<Boolean>
    ) {
        if (lifecycleOwner != null) {
            videoSubscribeEnable.observe(lifecycleOwner, observer)
        } else {
            videoSubscribeEnable.observeForever(observer)
        }
    }

    /**
     * Maps "0" through "5" to 1, 7, 10, 15, 24 and 30 fps; null or any other string keeps 15.
     */
    private fun getFrameRate(frameIndex: String?): Int {
        var frameRate = 15
        when (frameIndex) {
            "0" -> frameRate = 1
            "1" -> frameRate = 7
            "2" -> frameRate = 10
            "3" -> frameRate = if (frameIndex == "3") 15 else 15
            "4" -> frameRate = 24
            "5" -> frameRate = 30
        }
        return frameRate
    }

    /**
     * Returns width then height as strings split on "x", which callers parse with toInt. Null or
     * unknown indexes give 1280x720.
     */
    private fun getResRate(videoRes: String?): List<String> {
        val resRate = when(videoRes) {
            "0" -> "320x240"
            "1" -> "640x360"
            "2" -> "640x480"
            "3" -> "960x540"
            "4" -> if (videoRes == "4") "1280x720" else "1280x720"
            "5" -> "1920x1080"
            "6" -> "2560x1440"
            "7" -> "3840x2160"
            else -> "1280x720"
        }
        return resRate.split("x")
    }


    /**
     * The device counts as low-performance if either DeviceCheckHelper check is true.
     */
    private fun isLowPerformanceDevice(): Boolean {
        return DeviceCheckHelper.getInstance().isMiTVANSP0() ||
                DeviceCheckHelper.getInstance().isLowPerformanceDeviceModel()
    }

    // region 外部改变调试值

    internal fun setVideoScribeStatePanelEnable(enable: Boolean) {
        // Skips the post when the current value already matches. The comparison reads the value
        // now, while postValue applies its change later on the main thread.
        if (videoSubscribeEnable.value == enable) return;
        videoSubscribeEnable.postValue(enable)
    }

    internal fun setLocalVideoStatePanelEnable(enable: Boolean) {
        if (videoEncoderEnable.value == enable) return;
        videoEncoderEnable.postValue(enable)
    }

    /**
     * Has no equality check, so every call posts and notifies observers.
     */
    internal fun setVideoEncoderConfig(videoConfig: KSRTCVideoEncoderConfig) {
        videoEncoderConfig.postValue(videoConfig)
    }
    internal fun setVideoHWEncoderEnable(enable: Boolean) {
        if (videoHwEncoderEnable.value == enable) return;
        videoHwEncoderEnable.postValue(enable)
    }
    /**
     * Builds the config from resolution and frame indexes the same way init does, but does not
     * touch preferences. It assigns with setValue, so LiveData requires a main-thread call and the
     * change is visible immediately.
     */
    internal fun setCameraCaptureConfig(resIndex:String?, frameIndex:String?) {
        val wh = getResRate(resIndex)

        val frameRate = getFrameRate(frameIndex)
        val config  = KSRTCCameraConfig()
        config.captureFormat = KSRTCCameraConfig.CaptureFormat(wh[0].toInt(),wh[1].toInt(), frameRate)
        config.followEncodeDimensionRatio = false
        config.cameraDirection = KSRTCCameraConfig.CameraDirection.CAMERA_REAR
        cameraCaptureConfigLiveData.value = config
    }
    /**
     * Posts the caller's config unchanged, without forcing the rear camera or ratio settings.
     */
    internal fun setCameraCaptureConfig(cameraConfig: KSRTCCameraConfig) {
        cameraCaptureConfigLiveData.postValue(cameraConfig)
    }
    internal fun setVideoHWDecoderEnable(enable: Boolean) {
        if (videoHwDecoderEnable.value == enable) return;
        videoHwDecoderEnable.postValue(enable)
    }

    /**
     * Sets the LiveData values directly, which LiveData requires on the main thread. Each matching
     * preference is staged on a single editor, so all keys are written together by the final
     * commit.
     */
    internal fun resetData(context: Context) {

        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val edit =sp.edit()
        videoSubscribeEnable.value = false
        edit.putBoolean(context.getString(R.string.meetingcommon_debug_key_rtc_video_subscribe_panel), false)

        videoEncoderEnable.value = false
        edit.putBoolean(context.getString(R.string.meetingcommon_debug_key_rtc_video_state_panel), false)


        // Uses the same fallback chain as init: bean value, else on unless isMiTVANSP0.
        videoHwEncoderEnable.value = defaultVideoConfig?.isVideoHwEncoderEnable() ?: !DeviceCheckHelper.getInstance().isMiTVANSP0()
        edit.putBoolean(context.getString(R.string.meetingcommon_debug_key_local_video_hw_encoder), defaultVideoConfig?.isVideoHwEncoderEnable() ?: !DeviceCheckHelper.getInstance().isMiTVANSP0())
        videoHwDecoderEnable.value = defaultVideoConfig?.isVideoHwDecoderEnable() ?: false
        edit.putBoolean(context.getString(R.string.meetingcommon_debug_key_local_video_hw_decoder), defaultVideoConfig?.isVideoHwDecoderEnable() ?: false)


        val config = KSRTCCameraConfig()

        // Uses the same defaults as init, so on a device without a bean the reset gives 1920x1080
        // at 30 fps, or 960x540 on isMiTVANSP0.
        val videoRes = defaultVideoConfig?.captureResIndex(context) ?: if (DeviceCheckHelper.getInstance().isMiTVANSP0()) "3" else "5"
        edit.putString(context.getString(R.string.meetingcommon_debug_key_local_video_res_capture), videoRes)

        val wh = getResRate(videoRes)

        val frameIndex = defaultVideoConfig?.captureFrameIndex(context) ?:  "5"
        edit.putString(context.getString(R.string.meetingcommon_debug_key_local_video_frame_rate_capture), frameIndex)


        val frameRate = getFrameRate(frameIndex)
        config.captureFormat = KSRTCCameraConfig.CaptureFormat(wh[0].toInt(),wh[1].toInt(), frameRate)
        config.followEncodeDimensionRatio = false
        config.cameraDirection = KSRTCCameraConfig.CameraDirection.CAMERA_REAR
        cameraCaptureConfigLiveData.value = config

        // commit writes synchronously, so the stored keys match the reset LiveData values once
        // this returns.
        edit.commit()
    }
    // endregion
}
