/*
 * Holds video capture and hardware codec settings read and written by Gson, and maps the capture
 * frame rate and width to positions in string-array resources.
 */
package cn.norvavio.yun.meeting.common.debug.bean

import android.content.Context

import cn.norvavio.yun.meeting.common.debug.DeviceCheckHelper
import cn.norvavio.yun.meetingsdk.R

import com.google.gson.annotations.SerializedName

data class VideoConfigBean(
    @SerializedName("capture_width") var captureResWidth: Int = 1920,
    @SerializedName("capture_height") var captureResHeight: Int = 1080,
    @SerializedName("capture_frame") var captureResFrame: Int = 30,
    @SerializedName("video_hw_encoder_enable") var videoHwEncoderEnable: Int = 1,
    @SerializedName("video_hw_decoder_enable") var videoHwDecoderEnable: Int = 2) {
    fun isVideoHwEncoderEnable():Boolean{
        // The encoder value is tri-state: 1 means on, 2 means off, and any other value means on
        // unless the model contains MiTV-ANSP0; for example, 0 on that device gives false.
        return videoHwEncoderEnable == 1 || (videoHwEncoderEnable != 2 && !DeviceCheckHelper.instance.isMiTVANSP0())
    }

    fun isVideoHwDecoderEnable():Boolean{
        // Unlike the encoder, only 1 enables the decoder, so the default 2 means off.
        return videoHwDecoderEnable == 1
    }

    /**
     * Returns the index, as a string, of the first entry whose text contains the frame rate's
     * digits, or null when the array is empty or no entry matches.
     */
    fun captureFrameIndex(context: Context): String? {
        val frameStrings = context.resources.getStringArray(R.array.meetingcommon_local_video_frame_entries)
        var frameIndex = -1
        return if (frameStrings.isNotEmpty()) {
            for (index in frameStrings.indices) {
                if (frameStrings[index].contains(captureResFrame.toString())) {
                    frameIndex = index
                    break
                }
            }
            if (frameIndex >= 0) frameIndex.toString() else null
        } else {
            null
        }
    }


    /**
     * Matching uses the width alone, so when several entries share a width, the first one wins
     * whatever the height.
     */
    fun captureResIndex(context: Context): String? {
        val resolutionStrings = context.resources.getStringArray(R.array.meetingcommon_local_video_res_entries)
        var resolutionIndex = -1
        return if (resolutionStrings.isNotEmpty()) {
            for (index in resolutionStrings.indices) {
                if (resolutionStrings[index].contains(captureResWidth.toString())) {
                    resolutionIndex = index
                    break
                }
            }
            if (resolutionIndex >= 0) (resolutionIndex).toString() else null
        } else {
            null
        }
    }
}
