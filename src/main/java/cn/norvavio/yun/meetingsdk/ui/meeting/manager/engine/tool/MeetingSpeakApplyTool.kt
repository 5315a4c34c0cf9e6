/*
 * Turns the microphone button of a participant who is neither host nor speaker into a raise-hand
 * or put-down-hand control while the data helper reports mute state. Both public methods read the
 * same local apply-speak status, so the label and icon match the request a click sends. Status 0
 * shows put-down-hand and cancels the application. Statuses -1 and 1 to 5 show raise-hand and send
 * a new speak application. Outside mute state the button keeps the normal microphone label, and
 * clicks are not intercepted.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool

import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine

class MeetingSpeakApplyTool {

    companion object {
        const val TAG = "MeetingRaiseHandViewModel"

        fun speakApplyCurrentStateIntercepted(mEngine: IMeetingEngine?): Boolean {
            if (mEngine == null) return false
            val broadcastStatus = DataEngine.getDataHelper().isMuteState()
            // Hosts and speakers are never intercepted. Their role is read from meetingData here,
            // while setLocalMicroPhoneBtnRes reads it from the data helper.
            if (mEngine.meetingData?.isHost() == true || mEngine.meetingData?.isSpeaker == true) {
                return false
            }
            // Interception needs mute state, audio status 2 and micro status 1 all at once.
            // Otherwise false is returned and the click is left to the caller.
            if (broadcastStatus && mEngine.meetingVM.getAudioStatus() == 2 && mEngine.meetingVM.getMicroStatus() == 1) {
                val localApplySpeakStatus: Int = DataEngine.getDataHelper().getLocalApplySpeakStatus()
                // Example: status 3 sends requestSpeakApply and returns true, and status 0 sends
                // cancelSpeakApply. Any unlisted value, such as 6, returns false without a
                // request. A null websocket helper skips the call but still returns true.
                when (localApplySpeakStatus) {
                    -1, 1, 2, 3, 4, 5 -> {
                        mEngine.getWebsocketApiHepler()?.requestSpeakApply()
                    }
                    0 -> {
                        mEngine.getWebsocketApiHepler()?.cancelSpeakApply()
                    }
                    else -> return false
                }
                return true
            }
            return false
        }

        /**
         * The callback receives a string resource, a drawable resource and alpha. type picks the
         * icon variant: 1 is the pad icon, 3 the white icon, anything else the default. The result
         * is true when hand resources were applied and false when the plain microphone resources
         * were set.
         */
        fun setLocalMicroPhoneBtnRes(type: Int, alpha: Float, setMicroBtn: (Int, Int, Float) -> Unit): Boolean {
            val broadcastStatus = DataEngine.getDataHelper().isMuteState()
            val isHost: Boolean = DataEngine.getDataHelper().isHost()
            val isAssistant: Boolean = DataEngine.getDataHelper().isSpeaker()
            if (broadcastStatus && !isHost && !isAssistant) {
                val resIds: IntArray = getMenuResIds(type)
                if (resIds.size >= 2) {
                    setMicroBtn(resIds[0], resIds[1], alpha)
                }
                return true
            } else {
                setMicroBtn(
                    R.string.meetingsdk_index_micro, if (type == 1) {
                        R.drawable.meetingsdk_ic_index_audio_close_pad
                    } else if (type == 3) {
                        R.drawable.meetingsdk_ic_index_audio_close_white
                    } else {
                        R.drawable.meetingsdk_ic_index_audio_close
                    }, alpha
                )
            }
            return false
        }

        /**
         * Returns the string and icon as a two-element array. A status outside -1 to 5 leaves both
         * entries at -1. Types 0 and any unlisted type both use the default icon.
         */
        private fun getMenuResIds(type: Int): IntArray {
            var stringRes = -1
            var iconRes = -1
            val localApplySpeakStatus: Int = DataEngine.getDataHelper().getLocalApplySpeakStatus()
            when (localApplySpeakStatus) {
                -1, 1, 2, 3, 4, 5 -> {
                    stringRes = R.string.meetingsdk_index_raise_hand
                    iconRes = if (type == 1) {
                        R.drawable.meetingsdk_ic_index_audio_close_pad
                    } else if (type == 0) {
                        R.drawable.meetingsdk_ic_index_audio_close
                    } else if (type == 3) {
                        R.drawable.meetingsdk_ic_index_audio_close_white
                    } else {
                        R.drawable.meetingsdk_ic_index_audio_close
                    }
                }
                0 -> {
                    stringRes = R.string.meetingsdk_index_put_down_hand
                    iconRes = R.drawable.meetingsdk_icon_hand_put_down
                }
            }
            return intArrayOf(stringRes, iconRes)
        }
    }
}
