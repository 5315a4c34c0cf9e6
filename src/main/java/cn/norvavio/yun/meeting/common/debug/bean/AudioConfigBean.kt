/*
 * Holds audio settings read and written by Gson under snake_case keys, and converts the aec, agc
 * and ans flags and the AI noise flag to and from string codes.
 */
package cn.norvavio.yun.meeting.common.debug.bean

import com.google.gson.annotations.SerializedName

data class AudioConfigBean(
    @SerializedName("ai_noise_enable") var aiNoiseEnable: Boolean = true,
    var md: Boolean = false,
    var opensl: Boolean = false,
    @SerializedName("aec_enable") var aecEnable: Boolean = false,
    @SerializedName("agc_enable") var agcEnable: Boolean = false,
    @SerializedName("ans_enable") var ansEnable: Boolean = false,
    @SerializedName("aec_filter_length") var aecFilterLength: Int = 256,
    @SerializedName("audio_profile") var profile: Int = 0,
    @SerializedName("audio_scenario") var scenario: Int = 3
) {

    /**
     * Codes are "0" for aec, "1" for agc and "2" for ans; with all three off the result is empty.
     */
    fun get3ASet(): Set<String> {
        val s = mutableSetOf<String>()
        if (aecEnable) {
            s.add("0")
        }
        if (agcEnable) {
            s.add("1")
        }
        if (ansEnable) {
            s.add("2")
        }
        return s
    }

    fun set3A(set: Set<String>?) {
        // Clearing first means a null set turns all three off.
        aecEnable = false
        agcEnable = false
        ansEnable = false
        set?.let {
            aecEnable = it.contains("0")
            agcEnable = it.contains("1")
            ansEnable = it.contains("2")
        }
    }

    fun getAINoiseIndex(): String {
        return if (aiNoiseEnable) {
            "0"
        } else {
            "1"
        }
    }

    fun setAiNoiseEnable(aiNoiseValue: String?) {
        // Only the exact string "0" enables it; null or any other value disables it, matching the
        // codes from getAINoiseIndex.
        this.aiNoiseEnable = aiNoiseValue == "0"
    }

    fun getDefaultAecFilter(): String {
        // Zero or negative lengths fall back to "256", the field's default.
        return if (aecFilterLength > 0) {
            aecFilterLength.toString()
        } else {
            "256"
        }
    }
}
