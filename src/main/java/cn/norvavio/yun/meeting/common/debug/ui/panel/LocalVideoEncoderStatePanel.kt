/*
 * Floating panel that shows the RTC engine's local video statistics as one multi-line text block,
 * placed at the top-left and half the screen wide. onCreateView caches the TextView, so
 * onLocalVideoStats only has a target after show() has built the view. Each stats report is
 * formatted by convertState and written to that TextView through its post queue.
 */
package cn.norvavio.yun.meeting.common.debug.ui.panel

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCLocalVideoInfo
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.DimensUtil
import cn.norvavio.yun.meetingsdk.R

class LocalVideoEncoderStatePanel(context: Context, windowManager: WindowManager) :
        BaseDebugPanel(context, windowManager) {
    private var tvVideoState: TextView? = null
    override fun onCreateView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.meetingcommon_layout_panel_local_video_state, null)
        tvVideoState = view.findViewById<TextView>(R.id.tv_video_state)
        return view;
    }

    override fun onLayoutParam(): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams()
        // Integer half of the screen width, so a 1080 px wide screen gives a 540 px panel. The
        // height grows with the text.
        layoutParams.width = DimensUtil.getScreenWidth(AppUtil.getApp()) / 2
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.START or Gravity.TOP
        return layoutParams
    }


    /**
     * Produces one labelled line per field of the stats object, in a fixed order. The last line
     * does not come from the stats object: it reads the hardware-decoder flag from
     * DevelopDataHelper's video config, so it shows the configured setting at the time of
     * formatting.
     */
    private fun convertState(localVideoState: KSRTCLocalVideoInfo): String {
        val mLocalVideoState = localVideoState

        val statStr = "-------onLocalVideoStats--------" +
                "\nsentBitrate(实际发送码率Kbps):${mLocalVideoState.sentBitrate}" +
                "\nsentFrameRate(实际发送帧率fps):${mLocalVideoState.sentFrameRate}" +
                "\nencoderOutputFrameRate(本地编码器的输出帧率fps):${mLocalVideoState.encoderOutputFrameRate}" +
                "\nrendererOutputFrameRate(本地渲染器的输出帧率fps):${mLocalVideoState.rendererOutputFrameRate}" +
                "\ntargetBitrate(当前编码器的目标编码码率Kbps):${mLocalVideoState.targetBitrate}" +
                "\ntargetFrameRate(当前编码器的目标编码帧率fps):${mLocalVideoState.targetFrameRate}" +
                "\nencodedBitrate(视频编码码率Kbps):${mLocalVideoState.encodedBitrate}" +
                "\nencodedFrameWidth(视频编码宽度px):${mLocalVideoState.encodedFrameWidth}" +
                "\nencodedFrameHeight(视频编码高度px):${mLocalVideoState.encodedFrameHeight}" +
                "\ncaptureFrameWidth(视频采集宽度px):${mLocalVideoState.captureFrameWidth}" +
                "\ncaptureFrameHeight(视频采集高度px):${mLocalVideoState.captureFrameHeight}" +
                "\ncaptureFrameRate(视频采集帧率fps):${mLocalVideoState.captureFrameRate}" +
                "\ntxPacketLossRate(视频丢包率%):${mLocalVideoState.txPacketLossRate}" +
                "\nencodedFrameCount(视频发送的帧数-累计值):${mLocalVideoState.encodedFrameCount}" +
                "\nqualityAdaptIndication(视频质量 0-不变 1-改善 2-变差):${mLocalVideoState.qualityAdaptIndication}" +
                "\n----SDK内置视频采集适配器（regulator）调整后的采集参数---" +
                "\n    regulatedCaptureFrameRate(采集视频帧率 (fps)):${mLocalVideoState.regulatedCaptureFrameRate}" +
                "\n    regulatedCaptureFrameWidth(采集视频宽度 (px)):${mLocalVideoState.regulatedCaptureFrameWidth}" +
                "\n    regulatedCaptureFrameHeight(采集视频高度 (px)):${mLocalVideoState.regulatedCaptureFrameHeight}" +
                "\ncodecType(视频的编码类型 1-VP8 2-H.264):${mLocalVideoState.codecType}" +
                "\nvideoHWEncoder(是否开启硬编码)：${mLocalVideoState.hwEncoderAccelerating}" +
                "\nvideoHWDecoder(是否开启硬解码)：${DevelopDataHelper.instance.videoConfigModel.videoHWDecoderEnable()}"
        return statStr
    }

    /**
     * Drops the report when the panel is not showing or the stats are null. A panel that is hidden
     * keeps its last text. The text is set through post, so the TextView is updated from its own
     * message queue whichever thread delivers the stats.
     */
    fun onLocalVideoStats(localVideoState: KSRTCLocalVideoInfo?) {
        if (!isShowing()) {
            return
        }
        if (localVideoState != null) {
            tvVideoState?.let {
                it.post { it.text = convertState(localVideoState) }
            }
        }

    }

}
