/*
 * Builds the effective audio settings for a meeting by merging a delivered AudioConfigBean with
 * values kept in the default SharedPreferences, and exposes the result as MeetingLiveData. init
 * must run first. It records the delivered bean as a baseline, then for each setting either reads
 * the stored preference (debuggable) or writes the delivered value back, and publishes one merged
 * bean. The RTC profile and scenario are also held as numeric strings in their own live data,
 * which observers watch and the internal setters change; getAudioProfile and getAudioScenario turn
 * those strings into KSRTC enums. resetData rewrites every preference and live value from the
 * baseline that init recorded.
 */
package cn.norvavio.yun.meeting.common.debug.model

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCProfile
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCScenario
import cn.norvavio.yun.meeting.common.debug.bean.AudioConfigBean
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meeting.common.util.MeetingLiveData
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R

class AudioConfigModel {

    /**
     * Baseline from init, possibly null. resetData rebuilds from it, and getAudioConfig falls back
     * to it while audioConfig holds null.
     */
    private var defaultAudioConfigBean: AudioConfigBean? = null

    /**
     * Merged settings, replaced as a whole by init and resetData; the RTC setters only patch the
     * profile and scenario fields of the bean already held.
     */
    internal val audioConfig = MeetingLiveData(AudioConfigBean(), false)

    /**
     * Kept as strings and parsed with toInt on each read; through the transform functions "0"
     * gives AUDIO_PROFILE_DEFAULT and "3" gives AUDIO_SCENARIO_GAME_STREAMING.
     */
    private val rtcAudioProfile = MeetingLiveData("0", false)
    private val rtcAudioScenario = MeetingLiveData("3", false)


    /**
     * Tries the merged bean first, then the delivered baseline, then a fresh bean, so callers
     * never receive null, even before init.
     */
    fun getAudioConfig(): AudioConfigBean {
        return audioConfig.value ?: defaultAudioConfigBean ?: AudioConfigBean()
    }

    /**
     * Returns an empty string while audioConfig holds null, for example before init has run.
     */
    fun getAudioConfigDesc(): String {
        audioConfig.value?.let {
            return "aec=${it.aecEnable},agc=${it.agcEnable},ans=${it.ansEnable},AI降噪=${it.aiNoiseEnable} ,尾长=${it.aecFilterLength},profile=${it.profile},scenario=${it.scenario}"
        }
        return ""
    }

    /**
     * For example, the string "2" parses to 2 and maps to AUDIO_PROFILE_MUSIC_STANDARD; a null
     * value passes null, which falls to the else branch.
     */
    fun getAudioProfile(): KSRTCProfile {
        return transformAudioProfile(rtcAudioProfile.value?.toInt())
    }

    /**
     * A null value reaches transformAudioScenario as null and yields
     * AUDIO_SCENARIO_GAME_STREAMING.
     */
    fun getAudioScenario(): KSRTCScenario {
        return transformAudioScenario(rtcAudioScenario.value?.toInt())
    }

    /**
     * A null audioConfigBean makes every setting fall back to the literal defaults, which match
     * the companion constants.
     */
    fun init(context: Context, audioConfigBean: AudioConfigBean?) {
        val isDebuggable = DevelopDataHelper.getInstance().isDebuggable()
        defaultAudioConfigBean = audioConfigBean
        LogUtil.d(
            TAG,
            "init | 下发音频配置： ${audioConfigBean?.toString()}"
        )
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Filled step by step and assigned to audioConfig only at the end, so observers see one
        // complete update rather than partial ones.
        val finalAudioConfigBean = AudioConfigBean()

        /*****本地配置**************************************/
        // In debug builds the stored preference wins; otherwise the delivered value is persisted
        val default: Set<String> = audioConfigBean?.get3ASet() ?: set3ADefValue
        val default3A = if (isDebuggable) preferences.getStringSet(
            context.getString(R.string.meetingcommon_debug_key_local_audio_3a_enable), default
        ) else {
            // commit writes synchronously, so the preference already holds the delivered value
            // when this method returns.
            preferences.edit().putStringSet(
                context.getString(R.string.meetingcommon_debug_key_local_audio_3a_enable),
                default
            ).commit()
            default
        }
        finalAudioConfigBean.set3A(default3A)


        //ai降噪
        val aiNoiseDefValue = audioConfigBean?.getAINoiseIndex() ?: "0"
        val aiNoiseValue = if (isDebuggable) preferences.getString(
            context.getString(R.string.meetingcommon_debug_key_local_audio_ai_noise_enable),
            aiNoiseDefValue
        ) else {
            preferences.edit().putString(
                context.getString(R.string.meetingcommon_debug_key_local_audio_ai_noise_enable),
                aiNoiseDefValue
            ).commit()
            aiNoiseDefValue
        }
        finalAudioConfigBean.setAiNoiseEnable(aiNoiseValue)

        //md外返，默认为false
        val mdDefValue = audioConfigBean?.md ?: false
        // Unlike the other settings, md and opensl are read from preferences in every build and
        // are never written here, so a previously stored value overrides the delivered one even
        // when not debuggable.
        finalAudioConfigBean.md = preferences.getBoolean(
            context.getString(R.string.meetingcommon_debug_key_local_audio_md_enable),
            mdDefValue
        )
        //opensl模式，默认为false
        val openslDefValue = audioConfigBean?.opensl ?: false
        finalAudioConfigBean.opensl = preferences.getBoolean(
            context.getString(R.string.meetingcommon_debug_key_local_audio_opensl_enable),
            openslDefValue
        )

        val aecFilterDefValue = audioConfigBean?.getDefaultAecFilter() ?: "256"
        val aecFilterStr = if (isDebuggable) preferences.getString(
            context.getString(R.string.meetingcommon_debug_key_local_audio_aec_filter_enable),
            aecFilterDefValue
        ) else {
            preferences.edit().putString(
                context.getString(R.string.meetingcommon_debug_key_local_audio_aec_filter_enable),
                aecFilterDefValue
            ).commit()
            aecFilterDefValue
        }
        // The companion constant covers a null string from getString; the stored text must be
        // numeric for toInt to succeed.
        finalAudioConfigBean.aecFilterLength = aecFilterStr?.toInt() ?: AudioConfigModel.aecFilterDefValue.toInt()


        /*****RTC配置**************************************/
        //RTC audio配置
        val audioProfileDefValue = audioConfigBean?.profile?.toString() ?: "0"
        rtcAudioProfile.value = if (isDebuggable) preferences.getString(
            context.getString(R.string.meetingcommon_debug_key_rtc_audio_profile),
            audioProfileDefValue
        ) else {
            preferences.edit().putString(
                context.getString(R.string.meetingcommon_debug_key_rtc_audio_profile),
                audioProfileDefValue
            ).commit()
            audioProfileDefValue
        }
        // The profile is stored in the bean as an Int. For example, a delivered profile 4 is kept
        // as "4" in preferences and live data, then parsed back to 4 here.
        finalAudioConfigBean.profile = rtcAudioProfile.value?.toInt() ?: audioProfileDefValue.toInt()

        val audioScenarioDefValue = audioConfigBean?.scenario?.toString() ?: "3"
        rtcAudioScenario.value = if (isDebuggable) preferences.getString(
            context.getString(R.string.meetingcommon_debug_key_rtc_audio_scenario),
            audioScenarioDefValue
        ) else {
            preferences.edit().putString(
                context.getString(R.string.meetingcommon_debug_key_rtc_audio_scenario),
                audioScenarioDefValue
            ).commit()
            audioScenarioDefValue
        }
        finalAudioConfigBean.scenario = rtcAudioScenario.value?.toInt() ?: audioScenarioDefValue.toInt()

        // Set synchronously, whereas resetData publishes its bean with postValue.
        audioConfig.value = finalAudioConfigBean
    }

    fun observeAudioProfile(owner: LifecycleOwner?, observer: Observer<String>) {
        owner?.let {
            rtcAudioProfile.observe(owner, observer)
        } ?: run {
            rtcAudioProfile.observeForever(observer)
        }
    }

    fun observeAudioScenario(owner: LifecycleOwner?, observer: Observer<String>) {
        owner?.let {
            rtcAudioScenario.observe(owner, observer)
        } ?: run {
            rtcAudioScenario.observeForever(observer)
        }
    }

    /**
     * Restores each setting from the init baseline, or from the literal defaults when init
     * received null, and overwrites the stored preferences so a later debuggable init reads the
     * same values.
     */
    fun resetData(context: Context) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        val finalAudioConfigBean = AudioConfigBean()

        /*****本地配置**************************************/
        val default: Set<String> = defaultAudioConfigBean?.get3ASet() ?: set3ADefValue
        finalAudioConfigBean.set3A(default)
        editor.putStringSet(
            context.getString(R.string.meetingcommon_debug_key_local_audio_3a_enable), default
        )

        //ai降噪
        val aiNoiseDefValue = defaultAudioConfigBean?.getAINoiseIndex() ?: "0"
        finalAudioConfigBean.setAiNoiseEnable(aiNoiseDefValue)
        editor.putString(
            context.getString(R.string.meetingcommon_debug_key_local_audio_ai_noise_enable),
            aiNoiseDefValue
        )

        val mdDefValue = defaultAudioConfigBean?.md ?: false
        finalAudioConfigBean.md = mdDefValue
        editor.putBoolean(
            context.getString(R.string.meetingcommon_debug_key_local_audio_md_enable),
            finalAudioConfigBean.md
        )

        val openslDefValue = defaultAudioConfigBean?.opensl ?: false
        finalAudioConfigBean.opensl = openslDefValue
        editor.putBoolean(
            context.getString(R.string.meetingcommon_debug_key_local_audio_opensl_enable),
            finalAudioConfigBean.opensl
        )

        val aecFilterDefValue = defaultAudioConfigBean?.getDefaultAecFilter() ?: "256"
        // Written back as a string so it matches the getString reads in init; for example "512"
        // becomes 512 and is stored again as "512".
        val aecFilterLength = aecFilterDefValue.toInt()
        finalAudioConfigBean.aecFilterLength = aecFilterLength
        editor.putString(
            context.getString(R.string.meetingcommon_debug_key_local_audio_aec_filter_enable),
            aecFilterLength.toString()
        )


        /*****RTC配置**************************************/
        //RTC audio配置
        val audioProfileDefValue = defaultAudioConfigBean?.profile?.toString() ?: "0"
        // The profile and scenario live data are set directly, while audioConfig is posted below,
        // so their observers can see the change before audioConfig updates.
        rtcAudioProfile.value = audioProfileDefValue
        finalAudioConfigBean.profile = rtcAudioProfile.value?.toInt() ?: AudioConfigModel.audioProfileDefValue.toInt()
        editor.putString(
            context.getString(R.string.meetingcommon_debug_key_rtc_audio_profile),
            rtcAudioProfile.value
        )
        finalAudioConfigBean.profile = rtcAudioProfile.value?.toInt() ?: 0

        val audioScenarioDefValue = defaultAudioConfigBean?.scenario?.toString() ?: "3"
        rtcAudioScenario.value = audioScenarioDefValue
        finalAudioConfigBean.scenario = rtcAudioScenario.value?.toInt() ?: AudioConfigModel.audioScenarioDefValue.toInt()
        editor.putString(
            context.getString(R.string.meetingcommon_debug_key_rtc_audio_scenario),
            rtcAudioScenario.value
        )
        finalAudioConfigBean.scenario = rtcAudioScenario.value?.toInt() ?: 3
        // postValue hands the bean to the main thread later; until that runs, audioConfig.value
        // still returns the previous bean.
        audioConfig.postValue(finalAudioConfigBean)

        // apply persists asynchronously; the in-memory live data above has already changed by
        // then.
        editor.apply()
    }

    /**
     * Equal values return early, so observers get no repeated event. Off the main thread the live
     * data is posted, but the bean field below changes at once, so audioConfig can show the new
     * profile before rtcAudioProfile does. audioConfig observers are not notified, because only a
     * field of the held bean changes. profile must be a numeric string.
     */
    internal fun setRtcAudioProfile(profile: String) {
        if (TextUtils.equals(rtcAudioProfile.value, profile)) {
            return
        }
        if (ThreadManager.getInstance().isMainThread) {
            rtcAudioProfile.value = profile
        } else {
            rtcAudioProfile.postValue(profile)
        }
        audioConfig.value?.profile = profile.toInt()
    }

    /**
     * Follows the same rules as setRtcAudioProfile, applied to the scenario.
     */
    internal fun setRtcAudioScenario(scenario: String) {
        if (TextUtils.equals(rtcAudioScenario.value, scenario)) {
            return
        }
        if (ThreadManager.getInstance().isMainThread) {
            rtcAudioScenario.value = scenario
        } else {
            rtcAudioScenario.postValue(scenario)
        }
        audioConfig.value?.scenario = scenario.toInt()
    }

    /**
     * Codes 0 to 5 each map to their own profile; any other value, including null, gives
     * AUDIO_PROFILE_DEFAULT, the same as 0.
     */
    fun transformAudioProfile(profile: Int?): KSRTCProfile {
        return when (profile) {
            0 -> KSRTCProfile.AUDIO_PROFILE_DEFAULT
            1 -> KSRTCProfile.AUDIO_PROFILE_SPEECH_STANDARD
            2 -> KSRTCProfile.AUDIO_PROFILE_MUSIC_STANDARD
            3 -> KSRTCProfile.AUDIO_PROFILE_MUSIC_STANDARD_STEREO
            4 -> KSRTCProfile.AUDIO_PROFILE_MUSIC_HIGH_QUALITY
            5 -> KSRTCProfile.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO
            else -> KSRTCProfile.AUDIO_PROFILE_DEFAULT
        }
    }

    /**
     * Code 7 and any value outside the listed ones, including null, fall back to
     * AUDIO_SCENARIO_GAME_STREAMING, the same result as the default string "3".
     */
    fun transformAudioScenario(scenario: Int?): KSRTCScenario {
        val result = when (scenario) {
            0 -> KSRTCScenario.AUDIO_SCENARIO_DEFAULT
            1 -> KSRTCScenario.AUDIO_SCENARIO_CHATROOM_ENTERTAINMENT
            2 -> KSRTCScenario.AUDIO_SCENARIO_EDUCATION
            3 -> KSRTCScenario.AUDIO_SCENARIO_GAME_STREAMING
            4 -> KSRTCScenario.AUDIO_SCENARIO_SHOWROOM
            5 -> KSRTCScenario.AUDIO_SCENARIO_CHATROOM_GAMING
            6 -> KSRTCScenario.AUDIO_SCENARIO_IOT
            8 -> KSRTCScenario.AUDIO_SCENARIO_MEETING
            else -> KSRTCScenario.AUDIO_SCENARIO_GAME_STREAMING
        }
        return result
    }

    /**
     * Fallbacks for a missing delivered bean or stored value. Local variables in init and
     * resetData share these names and shadow them, which is why those methods qualify them with
     * AudioConfigModel where the constant is meant.
     */
    companion object {
        const val TAG = "AudioConfigModel"
        val set3ADefValue: Set<String> = setOf()
        const val aiNoiseDefValue = "0"
        const val audioProfileDefValue = "0"
        const val audioScenarioDefValue = "3"
        const val aecFilterDefValue = "256"
        const val mdDefValue = false
        const val openslDefValue = false
    }

}
