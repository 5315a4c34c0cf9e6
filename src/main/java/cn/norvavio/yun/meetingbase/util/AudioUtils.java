package cn.norvavio.yun.meetingbase.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's current audio route, in the RTC engine's codes: 0 wired headset, 1 earpiece,
 * 3 speakerphone, 5 bluetooth.
 */
public class AudioUtils {

    public static final int ROUTE_HEADSET = 0;
    public static final int ROUTE_EARPIECE = 1;
    public static final int ROUTE_SPEAKERPHONE = 3;
    public static final int ROUTE_BLUETOOTH = 5;

    public static int getModel(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return ROUTE_EARPIECE;
        }
        if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
            return ROUTE_BLUETOOTH;
        }
        if (audioManager.isWiredHeadsetOn()) {
            return ROUTE_HEADSET;
        }
        return audioManager.isSpeakerphoneOn() ? ROUTE_SPEAKERPHONE : ROUTE_EARPIECE;
    }
}
