/*
 * Watches system volume broadcasts and local speaker-switch events during a meeting and shows
 * toasts about speaker state and low volume. registerVolumeChangeListener installs a broadcast
 * receiver and an EventBus subscription, and unregisterReceiver removes both and resets all state,
 * so the two are used in pairs. Speaker-switch events are debounced through a main-looper Handler,
 * which toasts only when the speaker state differs from the last one toasted.
 * checkEnterMeetingSpeakerVolume runs at most once per registration cycle, and speaker-switch
 * toasts stay suppressed until it has run.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.fragment.app.Fragment

import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.eventbus.LocalSpeakerSwitchEvent
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VolumeChangeHelper(
    var context: Context?,
    var engine: IMeetingEngine?,
    var fragment: Fragment?,
) {

    private var mHandler: Handler
    private var audioManager: AudioManager?
    private var mVolumeBroadCastReceiver: VolumeBroadCastReceiver? = null
    private var mVolumeChangeListener: VolumeChangeListener? = null

    /**
     * Cleared by the first effective checkEnterMeetingSpeakerVolume call. It also gates
     * toastSpeakerStatus and is set back to true by unregisterReceiver.
     */
    private var isFirstTimeCheckSpeakerVolume = true
    /**
     * Starts as null, so the first handled message always differs from it and shows a toast.
     */
    private var beforeIsOpenedSpeaker: Boolean? = null

    companion object {
        const val TAG = "VolumeChangeHelper"
        const val VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION"
        const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
        /**
         * The threshold is 10% of the stream's maximum volume, never below 1.
         */
        const val THRESHOLD_FACTOR = 0.1f
    }

    init {
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Posting to the main looper lets the toast run on the UI thread. Nothing happens once the
        // engine or fragment has been cleared or the fragment is detached.
        mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val meetingData = getMeetingData()
                if (meetingData == null || engine == null || fragment == null || fragment?.isDetached == true) {
                    return
                }
                val isSpeakerOpened = engine?.meetingVM?.isSpeakerOpen() ?: false
                // Example: the stored value is null and the speaker is open, so the speaker-on
                // toast shows and true is stored. A later message with the speaker still open
                // shows nothing.
                if (meetingData.isLocalUsedAudioDevice && isSpeakerOpened != beforeIsOpenedSpeaker) {
                    if (isSpeakerOpened) {
                        showToast(R.string.meetingsdk_speaker_on)
                    } else if (!isSpeakerOpened) {
                        showToast(R.string.meetingsdk_speaker_off)
                    }
                    beforeIsOpenedSpeaker = isSpeakerOpened
                }
            }
        }
    }

    private fun getMeetingData(): MeetingDataBase? {
        return engine?.meetingData
    }

    // In communication mode the voice call stream carries the audio
    private fun getStreamType(): Int {
        // Other modes fall back to the music stream, as does a missing AudioManager.
        return if (audioManager != null && audioManager!!.mode == AudioManager.MODE_IN_COMMUNICATION) {
            AudioManager.STREAM_VOICE_CALL
        } else {
            AudioManager.STREAM_MUSIC
        }
    }

    /**
     * Example: maxVolume 15 gives a threshold of 1.5, so a volume of 1 counts as low and 2 does
     * not. maxVolume 5 gives 0.5, which is raised to 1.
     */
    private fun inThresholdVolume(): Boolean {
        if (audioManager != null) {
            val currentStreamType: Int = getStreamType()
            val currentVolume = audioManager!!.getStreamVolume(currentStreamType)
            val maxVolume = audioManager!!.getStreamMaxVolume(currentStreamType)
            val thresholdVolume = (THRESHOLD_FACTOR * maxVolume).coerceAtLeast(1f)
            Log.d(
                TAG,
                "currentStreamType $currentStreamType, currentVolume $currentVolume, maxVolume $maxVolume, " +
                        "thresholdVolume $thresholdVolume"
            )

            return currentVolume <= thresholdVolume
        }
        return false
    }

    private fun showToast(stringRid: Int?) {
        stringRid?.let {
            // After unregisterReceiver the fragment is null, so late toasts are dropped.
            if (fragment !== null && !fragment!!.isDetached) {
                ToastUtil.showCenterToast(it)
            }
        }
    }

    fun checkEnterMeetingSpeakerVolume(isLocalAudioUser: Boolean) {
        // Returning before the flag is cleared lets a later call for a local audio user still run
        // the check.
        if (!isLocalAudioUser) {
            return;
        }

        if (!isFirstTimeCheckSpeakerVolume) {
            return
        }

        // The flag is cleared before the engine check, so a call with a null engine still uses up
        // the single check.
        isFirstTimeCheckSpeakerVolume = false
        Log.d("MeetingMainViewBase", "checkEnterMeetingSpeakerVolume()")

        if (engine == null || engine?.meetingVM == null) {
            return
        }

        // Any speaker status other than 2 shows the open-speaker tip instead of the low-volume
        // check.
        if (engine?.meetingVM?.getSpeakerStatus() != 2) {
            showToast(R.string.meetingsdk_speaker_open_to_listener_tip)
            return
        }

        if (inThresholdVolume()) {
            showToast(R.string.meetingsdk_speaker_volume_low_tip)
        }
    }

    /**
     * Each call builds and registers a new receiver. Call unregisterReceiver before registering
     * again, because EventBus rejects a subscriber that is already registered.
     */
    fun registerVolumeChangeListener(volumeChangeListener: VolumeChangeListener?) {
        mVolumeChangeListener = volumeChangeListener
        mVolumeBroadCastReceiver = VolumeBroadCastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(VOLUME_CHANGE_ACTION)
        context?.registerReceiver(mVolumeBroadCastReceiver, intentFilter)
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toastSpeakerStatus(speakerStatus: LocalSpeakerSwitchEvent?) {
        if (isFirstTimeCheckSpeakerVolume) {
            return
        }
        if (speakerStatus == null) {
            return
        }
        Log.d(TAG, "toastSpeakerStatus = $speakerStatus")
        val meetingData = getMeetingData()
        if (meetingData !== null) {
            // Removing pending messages first means a burst of switch events within 100 ms
            // produces one check.
            mHandler.removeCallbacksAndMessages(null)
            mHandler.sendMessageDelayed(mHandler.obtainMessage(), 100)
        }
    }

    fun unregisterReceiver() {
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacksAndMessages(null)
        if (mVolumeBroadCastReceiver != null) {
            context?.unregisterReceiver(mVolumeBroadCastReceiver)
        }
        mVolumeBroadCastReceiver = null
        mVolumeChangeListener = null
        engine = null
        // Resetting the flag and the stored speaker state lets a new registration cycle behave
        // like a fresh meeting entry.
        isFirstTimeCheckSpeakerVolume = true
        beforeIsOpenedSpeaker = null
        fragment = null
    }

    inner class VolumeBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null || audioManager == null) {
                return
            }
            // When the extra is missing the stream type defaults to 0, which is
            // AudioManager.STREAM_VOICE_CALL.
            val streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, 0)
            if (intent.action == VOLUME_CHANGE_ACTION) {
                try {
                    // With no AudioManager the value is -1, so neither volume callback fires.
                    val currentVolume = audioManager?.getStreamVolume(streamType) ?: -1
                    if (currentVolume > 0) {
                        mVolumeChangeListener?.onVolumeChange(currentVolume)
                    } else if (currentVolume == 0) {
                        mVolumeChangeListener?.onVolumeDownToMin()
                    }
                    val isSpeakerOpened = engine?.meetingVM?.isSpeakerOpen() ?: false
                    val isLocalUsedAudioDevice = getMeetingData()?.isLocalUsedAudioDevice ?: false
                    // The low-volume test reads the stream chosen by getStreamType, not the stream
                    // named in the broadcast.
                    if (inThresholdVolume() && isSpeakerOpened && isLocalUsedAudioDevice) {
                        showToast(R.string.meetingsdk_speaker_volume_suggest_up)
                        mVolumeChangeListener?.onVolumeLowToThresholdVolume()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e(TAG, "VolumeBroadCastReceiver -> error : ${e.message}")
                }
            }
        }
    }

    /**
     * Callbacks come from the volume broadcast receiver on each volume change, at zero volume, and
     * when the speaker is on at low volume.
     */
    interface VolumeChangeListener {
        fun onVolumeLowToThresholdVolume()

        fun onVolumeDownToMin()

        fun onVolumeChange(currentVolume: Int)

    }

}
