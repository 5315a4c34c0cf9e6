/*
 * Gson-mapped RTC debug settings: the audio_config and video_config JSON objects, each null when
 * absent.
 */
package cn.norvavio.yun.meeting.common.debug.bean

import com.google.gson.annotations.SerializedName

data class RtcConfigBean(
    @SerializedName("audio_config") var audioConfigBean: AudioConfigBean? = null,
    @SerializedName("video_config") var videoConfigBean: VideoConfigBean? = null
)
