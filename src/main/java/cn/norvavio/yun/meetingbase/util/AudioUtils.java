package cn.norvavio.yun.meetingbase.util;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Audio device choices, and the device's current audio route in the RTC engine's codes:
 * 0 wired headset, 1 earpiece, 3 speakerphone, 5 bluetooth.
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

    /**
     * The input the microphone should record from, as an AudioDeviceInfo type: a plugged-in
     * headset or USB microphone first, then a Bluetooth headset, else the built-in microphone.
     */
    public static int choiceAudioModel(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int[] preferred = {AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_USB_HEADSET,
                AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_BLUETOOTH_SCO};
        AudioDeviceInfo[] inputs = am == null ? new AudioDeviceInfo[0] : am.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (int type : preferred) {
            for (AudioDeviceInfo input : inputs) {
                if (input.getType() == type) {
                    return type;
                }
            }
        }
        return AudioDeviceInfo.TYPE_BUILTIN_MIC;
    }
}
