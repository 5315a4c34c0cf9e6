/*
 * Shows the audio debug preferences from an XML resource and mirrors their values into an
 * AudioConfigBean held by DevelopDataHelper. On creation, initData reads every key from the
 * default shared preferences, falling back to defaults when a key is absent, and publishes a fresh
 * bean. Change listeners are attached only after that. Each later edit goes to onPreferenceChange,
 * which maps the key to one bean field and mutates the published bean in place rather than
 * assigning a new one. Its return value decides whether the library stores the new value.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import cn.norvavio.yun.meeting.common.debug.bean.AudioConfigBean
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meetingsdk.R

/**
 * 开发者设置--音频配置
 */
class AudioConfigFragment : PreferenceFragmentCompat(),
    Preference.OnPreferenceChangeListener{

    companion object {
        private const val TAG = "AudioConfigFragment"
    }

    /**
     * Each getter looks the preference up by key on every access and yields null if the XML lacks
     * that key.
     */
    private val pref3A: MultiSelectListPreference?
        get() = findPreference(getString(R.string.meetingcommon_debug_key_local_audio_3a_enable))

    private val aiNoiseEnablePref: ListPreference?
        get() = findPreference(getString(R.string.meetingcommon_debug_key_local_audio_ai_noise_enable))

    private val aecFilterEditPref: EditTextPreference?
        get() = findPreference(getString(R.string.meetingcommon_debug_key_local_audio_aec_filter_enable))

    private val mdEnablePref: SwitchPreferenceCompat?
        get() = findPreference(getString(R.string.meetingcommon_debug_key_local_audio_md_enable))

    private val openslEnablePref: SwitchPreferenceCompat?
        get() = findPreference(getString(R.string.meetingcommon_debug_key_local_audio_opensl_enable))

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must be loaded first so the findPreference getters and the stored keys line up.
        setPreferencesFromResource(R.xml.meetingcommon_audio_config_root_preferences, rootKey)
        initData()
        initPreferenceChangeEvent()
    }

    private fun initData() {
        // The default shared preferences are where these preferences save their values unless
        // configured otherwise, so this reads what was last saved.
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)

        val bean = AudioConfigBean().also {
            // Defaults when nothing has been saved yet: 3A set {"0","1","2"}, AI noise "0", md and
            // opensl false, and an AEC filter length of "256".
            it.set3A(defaultSharedPreferences.getStringSet(getString(R.string.meetingcommon_debug_key_local_audio_3a_enable), setOf("0","1","2")))
            it.setAiNoiseEnable(defaultSharedPreferences.getString(getString(R.string.meetingcommon_debug_key_local_audio_ai_noise_enable), "0"))
            it.md = defaultSharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_local_audio_md_enable), false)
            it.opensl = defaultSharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_local_audio_opensl_enable), false)
            // The edit text stores text, so "256" becomes 256; the elvis covers a null read.
            it.aecFilterLength = (defaultSharedPreferences.getString(getString(R.string.meetingcommon_debug_key_local_audio_aec_filter_enable), "256") ?: "256").toInt()
        }
        //通知最新的音频配置
        DevelopDataHelper.getInstance().audioConfigModel.audioConfig.value = bean
    }

    /**
     * A preference missing from the XML is skipped by the safe call and gets no listener.
     */
    private fun initPreferenceChangeEvent() {
        aiNoiseEnablePref?.onPreferenceChangeListener = this
        pref3A?.onPreferenceChangeListener = this
        mdEnablePref?.onPreferenceChangeListener = this
        openslEnablePref?.onPreferenceChangeListener = this
        aecFilterEditPref?.onPreferenceChangeListener = this
    }

    /**
     * Runs before the new value is saved; returning false keeps the old stored value.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        println("AudioConfigFragment, preference=${preference?.key}  newValue=$newValue")
        // A null value is accepted without touching the bean.
        if (newValue == null) {
            return true
        }
        // A preference without a key skips every branch and still returns true.
        preference?.key?.run {
            if (this == getString(R.string.meetingcommon_debug_key_local_audio_ai_noise_enable)) {
                // If no bean has been published, the safe call skips the update, but the value is
                // still saved.
                DevelopDataHelper.getInstance().audioConfigModel.audioConfig.value?.setAiNoiseEnable(
                    newValue as String
                )
            }else if (this == getString(R.string.meetingcommon_debug_key_local_audio_3a_enable)) {
                try {
                    // A multi-select list delivers a Set of the selected entry values.
                    DevelopDataHelper.getInstance().audioConfigModel.audioConfig.value?.set3A(
                        newValue as Set<String>
                    )
                }catch (e:Exception){
                    // A failed cast or setter is only printed; execution continues and the value
                    // is still saved.
                    e.printStackTrace()
                }
            }else if (this == getString(R.string.meetingcommon_debug_key_local_audio_md_enable)) {
                // Switch preferences deliver a Boolean.
                DevelopDataHelper.getInstance().audioConfigModel.audioConfig.value?.md = (
                    newValue as Boolean
                )
            }
            else if (this == getString(R.string.meetingcommon_debug_key_local_audio_opensl_enable)) {
                DevelopDataHelper.getInstance().audioConfigModel.audioConfig.value?.opensl = (
                    newValue as Boolean
                )
            }
            else if (this == getString(R.string.meetingcommon_debug_key_local_audio_aec_filter_enable)) {
                // "512" becomes 512; empty or non-numeric text is rejected and not persisted.
                val aecFilterLength = (newValue as String).toIntOrNull() ?: return false
                // Updates the shared bean only after the text parsed to a number.
                DevelopDataHelper.getInstance().audioConfigModel.audioConfig.value?.aecFilterLength =
                    aecFilterLength
            }
        }
        // True here, so every value reaching this point is persisted even when the bean was not updated.
        return true
    }
}
