package cn.norvavio.yun.meetingbase.util;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Audio device choices.
 */
public class AudioUtils {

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
