/*
 * Shows a settings screen for local video encoding and camera capture. It loads the stored
 * hardware-codec and capture values from default SharedPreferences and pushes them into
 * DevelopDataHelper's videoConfigModel. onCreatePreferences must inflate the XML before initData
 * and the change listeners run, because every preference getter looks its item up in the inflated
 * hierarchy. Hardware switches update the model at once, and capture changes update it 100 ms
 * later along with the item summary. The done menu item builds a KSRTCVideoEncoderConfig and a
 * KSRTCCameraConfig from the current values, stores both in the model and navigates up.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.navigation.fragment.findNavController
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCCameraConfig
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCVideoEncoderConfig
import cn.norvavio.yun.meeting.common.debug.DeviceCheckHelper
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingsdk.R

/**
 * Description:video分辨率、帧率、码率、摄像头采集数据量选项界面
 */
class VideoEncoderFragment : PreferenceFragmentCompat(),
    Preference.OnPreferenceChangeListener {

    /**
     * Each getter looks the preference up by its string-resource key on every access, so it yields
     * null before setPreferencesFromResource has run or when the XML has no item with that key;
     * callers therefore use ?. throughout.
     */
    private val videoResPref: ListPreference?
        get() = findPreference(getString(R.string.meetingcommon_debug_key_local_video_res))

    private val videoFrameRate: ListPreference?
        get() = (findPreference(getString(R.string.meetingcommon_debug_key_local_video_frame_rate)))

    private val videoBitrate: EditTextPreference?
        get() = (findPreference(getString(R.string.meetingcommon_debug_key_local_video_bitrate)))

    private val videoMirrorMode: ListPreference?
        get() = (findPreference(getString(R.string.meetingcommon_debug_key_local_video_mirror)))

    private val videoHWEncoderEnable: SwitchPreferenceCompat?
        get() = (findPreference(getString(R.string.meetingcommon_debug_key_local_video_hw_encoder)))

    private val videoHWDecoderEnable: SwitchPreferenceCompat?
        get() = (findPreference(getString(R.string.meetingcommon_debug_key_local_video_hw_decoder)))

    private val videoOrientationMode: ListPreference?
        get() = (findPreference(getString(R.string.meetingcommon_debug_key_local_video_orientation_mode)))

    private val videoCaptureResPref: ListPreference?
        get() = (findPreference(getString(R.string.meetingcommon_debug_key_local_video_res_capture)))

    private val videoCaptureFrameRate: ListPreference?
        get() = (findPreference(getString(R.string.meetingcommon_debug_key_local_video_frame_rate_capture)))

    private fun getVideoEncoderConfig(): KSRTCVideoEncoderConfig {
        var width = 0
        var height = 0
        var frameRate = 0
        var bitrate = 0
        var mirror = 0
        var orientationMode = 0
        var e: Exception? = null
        // One try block covers every parse, so the first failure skips the rest and leaves those
        // fields at 0; an empty bitrate text is skipped and leaves the bitrate at 0.
        try {
            videoResPref?.let {
                // Width and height come from the displayed entry text, not the stored value: an
                // entry of "1280x720" gives width 1280 and height 720, while an entry without "x"
                // fails at list[1] and lands in the catch.
                val list = it.entry.split("x")
                width = Integer.parseInt(list[0])
                height = Integer.parseInt(list[1])
            }
            // The list value is an index from 0 to 5 that getFrameRate maps to an enum; it is not
            // the fps number itself.
            videoFrameRate?.let { frameRate = Integer.parseInt(it.value) }
            videoBitrate?.let { if (!it.text.isNullOrEmpty()) bitrate = Integer.parseInt(it.text) }
            videoMirrorMode?.let { mirror = Integer.parseInt(it.value) }
            videoOrientationMode?.let { orientationMode = Integer.parseInt(it.value) }
        } catch (exception: Exception) {
            e = exception
        }
        e?.printStackTrace()
        // Frame rate and orientation go to the constructor, but mirror mode is set on the object
        // afterwards; indexes outside each mapping fall back to that mapping's else branch.
        val encoderConfig = KSRTCVideoEncoderConfig(
            width, height, getFrameRate(frameRate).value, bitrate, getOrientationMode(
                orientationMode
            )
        )
        encoderConfig.mirrorMode = getMirrorMode(mirror)
        val format = ("VideoEncoderFragment,"
                + "width=" + width + ","
                + "height=" + height + ","
                + "frameRate=" + getFrameRate(frameRate).getValue() + ","
                + "bitrate=" + bitrate + ","
                + "mirror=" + mirror + ","
                + "orientationMode=" + orientationMode)
        // The log goes to standard output through println.
        println(format)
        return encoderConfig
    }

    /**
     * Parses the capture resolution and frame rate the same way as getVideoEncoderConfig. If the
     * parse fails before the frame rate is read, frameRate stays 0 and maps to FRAME_RATE_FPS_1,
     * not to the FPS_15 fallback.
     */
    private fun getCameraCaptureConfig(): KSRTCCameraConfig {
        var width = 0
        var height = 0
        var frameRate = 0
        var e: Exception? = null
        try {
            videoCaptureResPref?.let {
                val list = it.entry.split("x")
                width = Integer.parseInt(list[0])
                height = Integer.parseInt(list[1])
            }
            videoCaptureFrameRate?.let { frameRate = Integer.parseInt(it.value) }
        } catch (exception: Exception) {
            e = exception
        }
        e?.printStackTrace()
        val cameraConfig = KSRTCCameraConfig()
        cameraConfig.captureFormat =
            KSRTCCameraConfig.CaptureFormat(
                width,
                height, getFrameRate(frameRate).value
            )
        // Camera direction and followEncodeDimensionRatio are fixed here and do not depend on any
        // preference.
        cameraConfig.cameraDirection = KSRTCCameraConfig.CameraDirection.CAMERA_REAR
        cameraConfig.followEncodeDimensionRatio = (false)
        val format = ("VideoEncoderFragment,"
                + "width=" + width + ","
                + "height=" + height + ","
                + "frameRate=" + getFrameRate(frameRate).getValue())
        println(format)
        return cameraConfig
    }

    /**
     * Maps a list index to a frame-rate enum, for example 3 to FPS_15 and 5 to FPS_30; any index
     * outside 0..5, such as 9 or -1, also gives FPS_15.
     */
    private fun getFrameRate(frame: Int): KSRTCVideoEncoderConfig.FRAME_RATE {
        var frameRate: KSRTCVideoEncoderConfig.FRAME_RATE?
        frameRate = when (frame) {
            0 -> KSRTCVideoEncoderConfig.FRAME_RATE.FRAME_RATE_FPS_1
            1 -> KSRTCVideoEncoderConfig.FRAME_RATE.FRAME_RATE_FPS_7
            2 -> KSRTCVideoEncoderConfig.FRAME_RATE.FRAME_RATE_FPS_10
            3 -> KSRTCVideoEncoderConfig.FRAME_RATE.FRAME_RATE_FPS_15
            4 -> KSRTCVideoEncoderConfig.FRAME_RATE.FRAME_RATE_FPS_24
            5 -> KSRTCVideoEncoderConfig.FRAME_RATE.FRAME_RATE_FPS_30
            else -> KSRTCVideoEncoderConfig.FRAME_RATE.FRAME_RATE_FPS_15
        }
        // Every branch of the when assigns a non-null constant, so this !! cannot throw.
        return frameRate!!
    }


    /**
     * Index 0 and any unknown index both give VIDEO_MIRROR_AUTO; only 1 and 2 force mirroring on
     * or off.
     */
    private fun getMirrorMode(mirror: Int): KSRTCVideoEncoderConfig.MirrorMode {
        var mirrorMode: KSRTCVideoEncoderConfig.MirrorMode?
        mirrorMode = when (mirror) {
            0 -> KSRTCVideoEncoderConfig.MirrorMode.VIDEO_MIRROR_AUTO
            1 -> KSRTCVideoEncoderConfig.MirrorMode.VIDEO_MIRROR_MODE_ENABLED
            2 -> KSRTCVideoEncoderConfig.MirrorMode.VIDEO_MIRROR_MODE_DISABLED
            else -> KSRTCVideoEncoderConfig.MirrorMode.VIDEO_MIRROR_AUTO
        }
        return mirrorMode!!
    }

    /**
     * Index 0 and any unknown index both give ORIENTATION_MODE_ADAPTIVE; only 1 and 2 fix the
     * orientation.
     */
    private fun getOrientationMode(orientationMode: Int): KSRTCVideoEncoderConfig.OrientationMode {
        var mode: KSRTCVideoEncoderConfig.OrientationMode?
        mode = when (orientationMode) {
            0 -> KSRTCVideoEncoderConfig.OrientationMode.ORIENTATION_MODE_ADAPTIVE
            1 -> KSRTCVideoEncoderConfig.OrientationMode.ORIENTATION_MODE_FIXED_LANDSCAPE
            2 -> KSRTCVideoEncoderConfig.OrientationMode.ORIENTATION_MODE_FIXED_PORTRAIT
            else -> KSRTCVideoEncoderConfig.OrientationMode.ORIENTATION_MODE_ADAPTIVE
        }
        return mode!!
    }

    /**
     * 1、设置编解码情况，是否支持硬编/硬解
     * 2、设置本地采集分辨率和帧率
     */
    private fun initData() {
        val defaultSP = PreferenceManager.getDefaultSharedPreferences(activity)
        //硬编是否开关
        var defalutIsHwEncoder = DeviceCheckHelper.getInstance().isMiTVANSP0()
        // The encoder default is the inverse of the device check, and the getBoolean fallback
        // below uses the same inverse, so a device that passes the check starts with hardware
        // encoding off.
        if (defalutIsHwEncoder) {
            videoHWEncoderEnable?.setDefaultValue(false)
        } else {
            videoHWEncoderEnable?.setDefaultValue(true)
        }
        var isHWEncoderEnable =
            defaultSP.getBoolean(getString(R.string.meetingcommon_debug_key_local_video_hw_encoder), !defalutIsHwEncoder)
        DevelopDataHelper.getInstance().videoConfigModel
            .setVideoHWEncoderEnable(isHWEncoderEnable)
        // The switch is forced to the value sent to the model, so the screen and the model agree
        // on first display.
        videoHWEncoderEnable?.isChecked = isHWEncoderEnable
        //硬解是否开关
        var isHWDecoderEnable =
            defaultSP.getBoolean(getString(R.string.meetingcommon_debug_key_local_video_hw_decoder), false)
        // The decoder flag falls back to false and goes to the model, but the decoder switch's
        // checked state is not set here.
        DevelopDataHelper.getInstance().videoConfigModel
            .setVideoHWDecoderEnable(isHWDecoderEnable)
        //本地采集分辨率
        val resValue = defaultSP.getString(
            getString(R.string.meetingcommon_debug_key_local_video_res_capture),
            if (defalutIsHwEncoder) "3" else "5"
        ) ?: if (defalutIsHwEncoder) "3" else "5"
        // The stored string is used as a list index, so the list's entry values must be "0", "1"
        // and so on in entry order. The default "5" selects the sixth entry, or "3" when the
        // device check passes. A non-numeric stored value throws from parseInt, and nothing here
        // catches it.
        val resIndex = Integer.parseInt(resValue)
        videoCaptureResPref?.setValueIndex(resIndex)
        //本地采集帧率
        val frameRateValue = defaultSP.getString(
            getString(R.string.meetingcommon_debug_key_local_video_frame_rate_capture),
            "5"
        ) ?: "5"
        val frameRateIndex = Integer.parseInt(frameRateValue)
        // The default "5" selects index 5, which is the FPS_30 slot in getFrameRate.
        videoCaptureFrameRate?.setValueIndex(frameRateIndex)

        // Sends the raw index strings to the model, not parsed sizes or fps values.
        DevelopDataHelper.getInstance().videoConfigModel.setCameraCaptureConfig(resValue,
            frameRateValue
        )
    }

    /**
     * Only these four items report changes. Resolution, frame rate, bitrate, mirror and
     * orientation are read only when done is tapped.
     */
    private fun initPreferenceChangeEvent(){
        videoHWEncoderEnable?.onPreferenceChangeListener = this
        videoHWDecoderEnable?.onPreferenceChangeListener = this
        videoCaptureResPref?.onPreferenceChangeListener = this
        videoCaptureFrameRate?.onPreferenceChangeListener = this
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first, so only the items from this menu resource appear.
        menu.clear()
        inflater.inflate(R.menu.meetingcommon_branch_menu_item, menu)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setHasOptionsMenu(true)
        setPreferencesFromResource(R.xml.meetingcommon_video_encoder_root_preferences, rootKey)
        // Bitrate input is limited to digits. The hint says bitrate adjusts with frame rate and
        // resolution, and empty text becomes a bitrate of 0 in getVideoEncoderConfig.
        videoBitrate?.setOnBindEditTextListener {
            editText -> editText.inputType = (InputType.TYPE_CLASS_NUMBER)
            editText.hint = ("码率跟随帧率和分辨率动态调整")
        }
        // initData runs before the listeners are attached, so its setValueIndex calls do not reach
        // onPreferenceChange.
        initData()
        initPreferenceChangeEvent()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the done item is acted on. The encoder config is stored before the camera config,
        // and super's result is returned in every case.
        if (item.itemId == R.id.action_done) {
            DevelopDataHelper.getInstance().videoConfigModel.setVideoEncoderConfig(getVideoEncoderConfig())
            DevelopDataHelper.getInstance().videoConfigModel.setCameraCaptureConfig(getCameraCaptureConfig())
            findNavController().navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        println("VideoEncoderFragment, preference=${preference?.key}  newValue=${newValue}")
        // A null preference or value is accepted without touching the model; returning true lets
        // the preference store the new value.
        if (newValue == null || preference == null) return true

        val preferenceKey = preference.key ?: return true
        when {
            // Switch preferences deliver a Boolean, which goes straight to the model.
            preferenceKey == getString(R.string.meetingcommon_debug_key_local_video_hw_encoder) -> {
                DevelopDataHelper.getInstance().videoConfigModel
                    .setVideoHWEncoderEnable(newValue as Boolean)
            }
            preferenceKey == getString(R.string.meetingcommon_debug_key_local_video_hw_decoder) -> {
                DevelopDataHelper.getInstance().videoConfigModel
                    .setVideoHWDecoderEnable(newValue as Boolean)
            }
            preferenceKey == getString(R.string.meetingcommon_debug_key_local_video_res_capture) -> {
                //设置采集分辨率
                ThreadManager.getInstance().runOnUiDelayed({
                    // Runs 100 ms later on the UI thread, after this method has returned true and
                    // the list has stored newValue. Only the resolution string is passed, with
                    // null in the frame-rate slot.
                    var summary = ((newValue as String) ?: "720")
                    DevelopDataHelper.getInstance().videoConfigModel.setCameraCaptureConfig(summary, null)
                    // Keeps the first space-separated word of the current summary and appends the
                    // new value, so "Resolution 3" with newValue "5" becomes "Resolution 5".
                    var idx = preference?.summary?.split(" ")?.get(0)
                    preference?.summary = (idx + " " + summary)
                }, 100)
            }
            preferenceKey == getString(R.string.meetingcommon_debug_key_local_video_frame_rate_capture) -> {
                //设置采集帧率
                ThreadManager.getInstance().runOnUiDelayed({
                    var summary = (newValue as String)
                    // Mirrors the resolution branch: only the frame-rate string is passed, with
                    // null in the resolution slot.
                    DevelopDataHelper.getInstance().videoConfigModel.setCameraCaptureConfig(null, summary)
                    var idx = preference?.summary?.split(" ")?.get(0)
                    preference?.summary = (idx + " " + summary)
                }, 100)

            }
        }
        // Every key, including unmatched ones, is accepted.
        return true
    }

    companion object {
        private const val TAG = "VideoEncoderFragment"
    }
}
