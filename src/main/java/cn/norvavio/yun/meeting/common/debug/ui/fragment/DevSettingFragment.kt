/*
 * A developer settings screen built on the AndroidX Preference library. On creation it inflates
 * the preference XML and adjusts which entries are visible. It then copies the saved values from
 * the default SharedPreferences into the DevelopDataHelper singleton and registers itself as the
 * click and change listener. Later edits go through onPreferenceChange into the same singleton,
 * and a few log switches also go straight to the MeetingSDKLogUtils config. Clicks either follow a
 * Navigation action or open a confirmation dialog for resetting or leaving developer mode, and the
 * activity-scoped view model supplies meeting state and a live branch value.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopViewModel
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils
import cn.norvavio.yun.meetingsdk.R

/**
 * 设置
 */
class DevSettingFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    companion object {
        private const val TAG = "DevSettingFragment"
    }

    /**
     * Scoped to the host activity through activityViewModels, so other fragments in the same
     * activity get this same instance. It is read for the in-meeting check and for the branch
     * LiveData observed in onViewCreated.
     */
    private val devViewModel: DevelopViewModel by activityViewModels()


    /**
     * Confirms before leaving developer mode. On confirm it calls resetData with true, unlike the
     * false used by the one-click reset, and then finishes the whole host activity. The dialog is
     * not cancelable, so only one of its buttons can close it. If the fragment has no activity,
     * nothing is shown.
     */
    private fun closeDeveloper() {
        activity?.run {
            AlertDialog.Builder(this).setTitle("退出开发者模式")
                .setMessage("退出开发者模式会重置配置参数,确定要退出？")
                .setCancelable(false)
                .setPositiveButton("确定") { _, _ ->
                    DevelopDataHelper.instance.resetData(true)
                    finish()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .create().show()
        }
    }



    /**
     * Pushes every persisted value into DevelopDataHelper, so the helper matches what the
     * preference widgets show before any change event arrives. Each getter default is used only
     * when the key was never stored. For example, on a fresh install the RTC log level becomes
     * "1", the audio profile "0" and the audio scenario "3". The meeting-room scenario is not read
     * here and reaches the helper only through onPreferenceChange.
     */
    private fun initData() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val branchServer = sharedPreferences.getString(getString(R.string.meetingcommon_debug_key_branch_edit), "")
        // SharedPreferences.getString returns a nullable String in Kotlin, so run skips the helper
        // call on null. The same guard is used for every string value below.
        branchServer?.run {
            DevelopDataHelper.instance.setBranchServer(branchServer)
        }

        // sdk 日志开关
        val sdkLogEnable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_log_enable), true)
        DevelopDataHelper.instance.logConfigModel.setSDkLogEnable(sdkLogEnable)

        // Unlike the other log switches, the console-log default is not a fixed constant; it
        // follows AppUtil.isDebug(), so an unset value differs between debug and release builds.
        val sdkConsoleLogEnable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_log_console_enable), AppUtil.isDebug())
        DevelopDataHelper.instance.logConfigModel.setSDkLogConsoleEnable(sdkConsoleLogEnable)

        val sdkFileLogEnable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_log_file_enable), true)
        DevelopDataHelper.instance.logConfigModel.setSDkLogFileEnable(sdkFileLogEnable)

        val sdkLogFilterEnable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_log_filter), true)
        DevelopDataHelper.instance.logConfigModel.setSDkLogFilterEnable(sdkLogFilterEnable)
        // rtc日志开关
        val rtcLog65535Enable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_rtc_log_65535), false)
        DevelopDataHelper.instance.logConfigModel.setRtcLog65535Enable(rtcLog65535Enable)

        val rtcLogLevel = sharedPreferences.getString(getString(R.string.meetingcommon_debug_key_rtc_log_level), "1")
        rtcLogLevel?.run {
            DevelopDataHelper.instance.logConfigModel.setRtcLogLevel(rtcLogLevel)
        }
        // rtc video 订阅流通知卡片开关
        val rtcVideoSubscribePanelEnable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_rtc_video_subscribe_panel), false)
        DevelopDataHelper.instance.videoConfigModel.setVideoScribeStatePanelEnable(
            rtcVideoSubscribePanelEnable)

        // rtc 本地视频状态卡片开关
        val localVideoStatePanelEnable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_rtc_video_state_panel), false)
        DevelopDataHelper.instance.videoConfigModel.setLocalVideoStatePanelEnable(
            localVideoStatePanelEnable)
        // 会控场景卡片开关
        val accessCodeEnable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_meeting_panel_enable), false)
        DevelopDataHelper.instance.setAccessCodeEnable(
            accessCodeEnable)
        // 网络卡片开关
        val netPanelEnable = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_net_panel_enable), false)
        DevelopDataHelper.instance.setNetPanelEnable(
            netPanelEnable)
        // rtc channel mode
        val chanelProfile = sharedPreferences.getString(getString(R.string.meetingcommon_debug_key_rtc_channel_profile), "1")
        chanelProfile?.run {
            DevelopDataHelper.instance.setRtcChanelProfile(chanelProfile)
        }
        // 音频 profile
        val audioProfile = sharedPreferences.getString(getString(R.string.meetingcommon_debug_key_rtc_audio_profile), "0")
        audioProfile?.run {
            DevelopDataHelper.instance.audioConfigModel.setRtcAudioProfile(audioProfile)
        }
        // 音频场景
        val audioScenario = sharedPreferences.getString(getString(R.string.meetingcommon_debug_key_rtc_audio_scenario), "3")
        audioScenario?.run {
            DevelopDataHelper.instance.audioConfigModel.setRtcAudioScenario(audioScenario)
        }

        val localAccessPoint = sharedPreferences.getBoolean(getString(R.string.meetingcommon_debug_key_local_access_point), true)

        DevelopDataHelper.instance.setLocalAccessPointEnable(localAccessPoint)
        // 进入此页即开启开发者模式
        DevelopDataHelper.instance.setDeveloperEnable(true)
    }

    /**
     * TV 上显示会控卡片开关；RTC 配置入口仅在 TV 或会中显示
     */
    private fun initPreferences() {
        if (AppUtil.isTV()) {
            // This only turns the switch on for TV; on other devices it keeps whatever visibility
            // the XML gives it.
            meetingInfoEnablePref?.isVisible = true
        }
        // Evaluated once, when the preferences are created. Entering or leaving a meeting
        // afterwards does not change this visibility until onCreatePreferences runs again, for
        // example after the reset dialog recreates the activity.
        rtcConfigPref?.isVisible = AppUtil.isTV() || devViewModel.isInMeeting()
    }

    private fun initPreferenceChangeEvent() {
        // Every change-listener registration uses the safe call, so an entry missing from the
        // inflated XML is skipped quietly instead of throwing. All of these entries share the
        // single onPreferenceChange below, which dispatches on the key.
        branchEditPref?.onPreferenceChangeListener = this
        // SDk log开关
        sDkLogPref?.onPreferenceChangeListener = this
        // SDK FILE LOG
        sDkLogFilePref?.onPreferenceChangeListener = this
        // SDK CONSOLE LOG
        sDkLogConsolePref?.onPreferenceChangeListener = this
        sdkLogFilterPref?.onPreferenceChangeListener = this
        // rtc log
        rtc65535Pref?.onPreferenceChangeListener = this
        rtcLogLevelPref?.onPreferenceChangeListener = this
        rtcLocalVideoStatePanelPref?.onPreferenceChangeListener = this
        rtcVideoSubscribeInfoPref?.onPreferenceChangeListener = this
        meetingInfoEnablePref?.onPreferenceChangeListener = this
        netPanelEnablePref?.onPreferenceChangeListener = this

        rtcChannelProfilePref?.onPreferenceChangeListener = this
        rtcAudioProfilePref?.onPreferenceChangeListener = this
        rtcAudioScenarioPref?.onPreferenceChangeListener = this
        meetingRoomScenarioPref?.onPreferenceChangeListener = this

        localAccessPointPref?.onPreferenceChangeListener = this
    }

    private fun initPreferenceClickEvent() {
        // The developer-enable entry is wired for clicks, not changes, so selecting it opens the
        // exit dialog in closeDeveloper rather than storing a value through onPreferenceChange.
        branchWebPref?.onPreferenceClickListener = this
        appInfoPref?.onPreferenceClickListener = this
        appLogConfigPref?.onPreferenceClickListener = this
        rtcLocalVideoEncoderPref?.onPreferenceClickListener = this
        rtcConfigPref?.onPreferenceClickListener = this

        netCheckPref?.onPreferenceClickListener = this
        netCapturePref?.onPreferenceClickListener = this
        netCookiePref?.onPreferenceClickListener = this
        netWeakTestPref?.onPreferenceClickListener = this
        audioConfigPref?.onPreferenceClickListener = this



        resetDataPref?.onPreferenceClickListener = this
        developerEnableSwitchPref?.onPreferenceClickListener = this
    }


    // region preferences init
    private val developerEnableSwitchPref: Preference? get() = findPreference(getString(R.string.meetingcommon_debug_key_enable))

    /**
     * Each accessor is a getter that calls findPreference on every access, so nothing is cached.
     * It returns null before setPreferencesFromResource has run or when the key is absent from the
     * XML.
     */
    private val sDkLogPref: SwitchPreferenceCompat? get() = findPreference(getString(R.string.meetingcommon_debug_key_log_enable))
    private val sDkLogConsolePref: SwitchPreferenceCompat? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_log_console_enable))
    private val sDkLogFilePref: SwitchPreferenceCompat? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_log_file_enable))
    private val sdkLogFilterPref: SwitchPreferenceCompat? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_log_filter))
    private val rtc65535Pref: SwitchPreferenceCompat? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_rtc_log_65535))
    private val rtcLocalVideoStatePanelPref: SwitchPreferenceCompat? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_rtc_video_state_panel))
    private val rtcVideoSubscribeInfoPref: SwitchPreferenceCompat? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_rtc_video_subscribe_panel))
    private val meetingInfoEnablePref: SwitchPreferenceCompat? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_meeting_panel_enable))
    private val netPanelEnablePref: SwitchPreferenceCompat? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_net_panel_enable))
    private val rtcLogLevelPref: ListPreference? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_rtc_log_level))

    private val rtcChannelProfilePref: ListPreference? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_rtc_channel_profile))
    private val rtcAudioProfilePref: ListPreference? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_rtc_audio_profile))

    private val rtcAudioScenarioPref: ListPreference? get() = findPreference(getString(R.string.meetingcommon_debug_key_rtc_audio_scenario))

    private val meetingRoomScenarioPref: ListPreference? get() = findPreference(getString(R.string.meetingcommon_debug_key_meetingroom_scenario))

    private val branchWebPref: Preference? get() = findPreference(getString(R.string.meetingcommon_debug_key_branch_web))
    private val branchEditPref: EditTextPreference? get() = findPreference(getString(R.string.meetingcommon_debug_key_branch_edit))

    private val appInfoPref: Preference? get() = findPreference(getString(R.string.meetingcommon_debug_key_app_info))
    private val appLogConfigPref: Preference? get() = findPreference(getString(R.string.meetingcommon_debug_key_log_config))
    private val resetDataPref: Preference? get() = findPreference(getString(R.string.meetingcommon_debug_key_reset_default))

    private val rtcLocalVideoEncoderPref: Preference? get() = findPreference(getString(R.string.meetingcommon_debug_key_rtc_local_video_encoder))
    private val rtcConfigPref: Preference? get() = findPreference(getString(R.string.meetingcommon_debug_key_rtc_config))
    private val audioConfigPref: Preference? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_rtc_local_audio_config))
    private val netCookiePref: Preference? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_net_cookie))
    private val netWeakTestPref: Preference? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_net_cookie))
    private val netCheckPref: Preference? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_net_check))
    private val netCapturePref: Preference? get() = findPreference(getString(
        R.string.meetingcommon_debug_key_net_capture))

    private val localAccessPointPref: SwitchPreferenceCompat? get() = findPreference(getString(R.string.meetingcommon_debug_key_local_access_point))
    // endregion

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must be inflated first, because initPreferences and both listener setups look
        // entries up by key and would get null otherwise. initData only reads SharedPreferences
        // and writes the helper, so its place in this order does not trigger any listener.
        setPreferencesFromResource(R.xml.meetingcommon_dev_root_preferences, rootKey)
        initPreferences()
        initData()
        initPreferenceClickEvent()
        initPreferenceChangeEvent()
    }

    /**
     * The library calls this before it stores the new value, and returning true lets it be saved.
     * newValue is a Boolean for the switches and a String for the list and edit-text entries, and
     * each branch casts to match. For example, turning SDK file logging off gives false, which
     * goes into logConfigModel and also to setLog2FileSwitch. A null preference or null newValue
     * skips every update but is still accepted.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        // Printed to standard output on every change, before the null checks.
        println("DevSettingFragment, preference=${preference?.key}  newValue=$newValue")
        newValue?.run {
            preference?.run {
                // Inside the nested run, this is the Preference, so key is the preference key,
                // while getString still resolves on the fragment. The when compares against the
                // resource strings in order, and unknown keys fall to the empty else branch.
                when (this.key) {
                    getString(R.string.meetingcommon_debug_key_branch_edit) -> {
                        DevelopDataHelper.instance.setBranchServer(newValue as String)
                    }
                    getString(R.string.meetingcommon_debug_key_log_enable) -> {
                        DevelopDataHelper.instance.logConfigModel.setSDkLogEnable(newValue as Boolean)
                        // Besides updating the helper, the switch is applied right away to the SDK
                        // log config. If getInstance returns null, only the helper is updated.
                        MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp())
                                ?.setLocalLogSwitch(newValue)
                    }
                    getString(R.string.meetingcommon_debug_key_log_console_enable)  -> {
                        DevelopDataHelper.instance.logConfigModel.setSDkLogConsoleEnable(newValue as Boolean)
                        // The new console flag is also handed directly to LogUtil.debug, so
                        // console logging changes at once and not only through the helper.
                        LogUtil.debug(newValue)
                    }
                    getString(R.string.meetingcommon_debug_key_log_file_enable) -> {
                        DevelopDataHelper.instance.logConfigModel.setSDkLogFileEnable(newValue as Boolean)
                        MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp())
                                ?.setLog2FileSwitch(newValue)
                    }
                    getString(R.string.meetingcommon_debug_key_log_filter) -> {
                        DevelopDataHelper.instance.logConfigModel.setSDkLogFilterEnable(newValue as Boolean)
                        MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp())
                                ?.setLogFilter(newValue)
                    }
                    getString(R.string.meetingcommon_debug_key_rtc_log_65535) -> {
                        // Like the panel, level and RTC profile branches below, this only updates
                        // the helper. Its effect depends on whoever reads the helper later.
                        DevelopDataHelper.instance.logConfigModel.setRtcLog65535Enable(newValue as Boolean)
                    }
                    getString(R.string.meetingcommon_debug_key_rtc_video_state_panel) -> {
                        DevelopDataHelper.instance.videoConfigModel.setLocalVideoStatePanelEnable(
                            newValue as Boolean)
                    }
                    getString(R.string.meetingcommon_debug_key_rtc_log_level) -> {
                        DevelopDataHelper.instance.logConfigModel.setRtcLogLevel(newValue as String)
                    }
                    getString(R.string.meetingcommon_debug_key_meeting_panel_enable) -> {
                        DevelopDataHelper.instance.setAccessCodeEnable(newValue as Boolean)
                    }
                    getString(R.string.meetingcommon_debug_key_rtc_video_subscribe_panel) -> {
                        DevelopDataHelper.instance.videoConfigModel.setVideoScribeStatePanelEnable(
                            newValue as Boolean)
                    }
                    getString(R.string.meetingcommon_debug_key_net_panel_enable) -> {
                        DevelopDataHelper.instance.setNetPanelEnable(
                            newValue as Boolean)
                    }
                    getString(R.string.meetingcommon_debug_key_rtc_channel_profile) -> {
                        DevelopDataHelper.instance.setRtcChanelProfile(newValue as String)
                    }
                    getString(R.string.meetingcommon_debug_key_rtc_audio_profile) -> {
                        DevelopDataHelper.instance.audioConfigModel.setRtcAudioProfile(newValue as String)
                    }
                    getString(R.string.meetingcommon_debug_key_rtc_audio_scenario) -> {
                        DevelopDataHelper.instance.audioConfigModel.setRtcAudioScenario(newValue as String)
                    }
                    getString(R.string.meetingcommon_debug_key_meetingroom_scenario) -> {
                        // This is the only place the meeting-room scenario reaches the helper,
                        // because initData does not load it.
                        DevelopDataHelper.instance.setMeetingScene(newValue as String)
                    }
                    getString(R.string.meetingcommon_debug_key_local_access_point) -> {
                        // The local access point value is stored as the Boolean sent by its
                        // switch.
                        DevelopDataHelper.instance.setLocalAccessPointEnable(newValue as Boolean)
                    }
                    else -> {}
                }
            }
        }
        return true
    }

    /**
     * Maps the clicked key to a Navigation action id. The reset and developer-enable entries open
     * dialogs instead and yield null, so no navigation happens for them. It returns false whatever
     * was clicked, so the library goes on with its own click handling, such as an attached
     * fragment or intent.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        val navId = preference?.run {
            when (this.key) {
                getString(R.string.meetingcommon_debug_key_branch_web) -> R.id.action_settingFragment_to_branchFragment
                getString(R.string.meetingcommon_debug_key_app_info) -> R.id.action_settingFragment_to_appInfoFragment
                getString(R.string.meetingcommon_debug_key_rtc_local_video_encoder) -> R.id.action_settingFragment_to_videoEncoderFragment
                getString(R.string.meetingcommon_debug_key_rtc_config) -> R.id.action_settingFragment_to_rtcConfigFragment
                getString(R.string.meetingcommon_debug_key_net_cookie) -> R.id.action_settingFragment_to_httpConfigFragment
                getString(R.string.meetingcommon_debug_key_log_config) -> R.id.action_settingFragment_to_logConfigFragment
                getString(R.string.meetingcommon_debug_key_rtc_local_audio_config) -> R.id.action_settingFragment_to_audioConfigFragment

                // This shows a dialog and yields null; the real reset happens only if the user
                // confirms it in resetData.
                getString(R.string.meetingcommon_debug_key_reset_default) -> {
                    resetData()
                    null
                }
                getString(R.string.meetingcommon_debug_key_enable) -> {
                    closeDeveloper()
                    null
                }
                else -> null
            }
        }
        // navId is nullable, and only a non-null action id leads to navigation.
        navId?.run {
            navigate(navId)
        }
        return false
    }

    private fun navigate(resId: Int) {
        // findNavController throws if this fragment is not inside a NavHostFragment. navigate
        // throws if the action id is not valid from the current destination.
        findNavController().navigate(resId)
    }


    private fun openFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivity(intent)
    }

    /**
     * Restores defaults after confirmation by calling resetData with false, which keeps this
     * activity alive, unlike closeDeveloper. recreate() rebuilds the activity, so
     * onCreatePreferences runs again and the screen reloads from SharedPreferences and
     * re-evaluates visibility.
     */
    private fun resetData() {
        activity?.run {
            AlertDialog.Builder(this).setTitle("一键还原")
                .setMessage("一键还原所有设置，部分设置需要重启进程才能生效，确定要重置？")
                .setPositiveButton("重置(页面会重启)") { _, _ ->
                    DevelopDataHelper.instance.resetData(false)
                    try {
                        // Any exception from recreate is caught and printed, so the dialog
                        // callback does not crash the app.
                        recreate()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .create().show()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observes with viewLifecycleOwner, so the observer is removed when the view is destroyed.
        devViewModel.getMWebServerBranch().observe(viewLifecycleOwner, Observer<String> {
            // EditTextPreference.setText stores and shows the value but does not call the change
            // listener. So DevelopDataHelper is not updated on this path, only the widget and its
            // saved preference.
            branchEditPref?.text = it
        })
    }
}
