/*
 * Shows a read-only text dump of the RTC settings held by the RtcDataRestore singleton.
 * onCreateView binds the TextView and then calls loadRtcInfo once. The text therefore reflects the
 * state when the view was created and is not refreshed afterwards. getRtcInfoStr appends one
 * headed section per configuration object in a fixed order and leaves out any section whose source
 * value is null.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.norvavio.yun.ksrtckit.rtc.RtcDataRestore
import cn.norvavio.yun.meetingsdk.R

class RtcConfigFragment : Fragment() {
    private lateinit var textview: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.meetingcommon_fragment_rtc_config, container, false)
        // Must be assigned before loadRtcInfo runs, because textview is lateinit and reading it
        // earlier throws.
        textview = view.findViewById(R.id.tv_rtc_info)

        loadRtcInfo()
        return view
    }

    private fun getRtcInfoStr(): String {
        val stringBuilder = StringBuilder()
        RtcDataRestore.getInstance().let {
            // The engine section prints selected fields of initParams, one per line. The SDK
            // version is read from the singleton itself, not from param.
            it.initParams?.let { param ->
                stringBuilder.append("---------------- 引擎初始配置 -----------------")
                stringBuilder.appendLine()
                stringBuilder.append("sdkVersion:").append(RtcDataRestore.getInstance().rtcSdkVersion)
                stringBuilder.appendLine()
                stringBuilder.append("sdkType:").append(param.sdkType)
                stringBuilder.appendLine()
                stringBuilder.append("appId:").append(param.appId)
                stringBuilder.appendLine()
                stringBuilder.append("logLevel:").append(param.logLevel)
                stringBuilder.appendLine()
                stringBuilder.append("logFilePath:").append(param.logFilePath)
                stringBuilder.appendLine()
                stringBuilder.append("logFileSize:").append(param.logFileSize)
                stringBuilder.appendLine()
                stringBuilder.append("expandDatas:").append(param.expandDatas)
                stringBuilder.appendLine()
                stringBuilder.append("config:").append(param.config)
                stringBuilder.appendLine()
            }

            it.ksrtcChannelProfile?.let { ksrtcChannelProfile ->
                stringBuilder.append("---------------- 频道场景配置 -----------------")
                stringBuilder.appendLine()
                // This section and the video, audio and hybrid-cloud sections depend on each
                // object's toString for their content.
                stringBuilder.append(ksrtcChannelProfile)
                stringBuilder.appendLine()
            }

            it.videoEncoderConfig?.let { videoEncoderConfig ->
                stringBuilder.append("---------------- 本地视频配置 -----------------")
                stringBuilder.appendLine()
                stringBuilder.append(videoEncoderConfig)
                stringBuilder.appendLine()
            }

            it.audioProfile?.let { audioProfile ->
                stringBuilder.append("---------------- 本地音频配置 -----------------")
                stringBuilder.appendLine()
                stringBuilder.append(audioProfile)
                stringBuilder.appendLine()
            }

            it.parameters?.let { parameters ->
                stringBuilder.append("---------------- 私有参数配置 -----------------")
                stringBuilder.appendLine()
                // Each entry of parameters gets its own line. An empty collection still prints the
                // header.
                parameters.forEach { param ->
                    stringBuilder.append(param)
                    stringBuilder.appendLine()
                }
            }

            // Reads the singleton again instead of using it, which gives the same instance.
            RtcDataRestore.getInstance().ksrtclapConfig?.let { ksrtclapConfig ->
                stringBuilder.append("---------------- 混合云配置 -----------------")
                stringBuilder.appendLine()
                // As the last section, this one ends without a trailing newline.
                stringBuilder.append(ksrtclapConfig)
            }

        }
        // If every source value is null, the result is an empty string and the TextView shows
        // nothing.
        return stringBuilder.toString()
    }

    /**
     * Only called from onCreateView, after textview is bound.
     */
    private fun loadRtcInfo() {
        val rtcInfo = getRtcInfoStr()
        textview.text = rtcInfo
    }
}
