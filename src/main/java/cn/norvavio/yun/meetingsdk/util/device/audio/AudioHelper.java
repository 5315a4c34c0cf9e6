/*
 * Wraps one shared AudioRecord (16 kHz mono 16-bit from the microphone) and the AudioManager to
 * list input devices, pick the preferred input, switch speaker output and measure microphone
 * loudness. getNoiseLevel starts metering and release stops it; both are posted to the RTC
 * handler, so they run in order there. The sampling itself runs on a separate meter thread. The
 * two threads share the audioRecord field and the volatile isGetVoiceRun flag. getAudioRecord
 * creates the recorder lazily, and the field is reset to null after every release, so the next use
 * builds a fresh one.
 */
package cn.norvavio.yun.meetingsdk.util.device.audio;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRouting;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import java.util.ArrayList;

public final class AudioHelper {
    private static final String TAG = "AudioHelper";

    private static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    private static final int AUDIO_SAMPLE_RATE = 16000; // 音频采样率
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO; // 单声道
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; // 量化的精度
    public static final int VOLUME_LEVEL_0 = 0;
    public static final int VOLUME_LEVEL_1 = 1;
    public static final int VOLUME_LEVEL_2 = 2;
    public static final int VOLUME_LEVEL_3 = 3;
    public static final int VOLUME_LEVEL_4 = 4;
    public static final int VOLUME_LEVEL_5 = 5;

    /**
     * Product-name prefixes that isTvInnerAudio treats as a TV's built-in audio device.
     */
    private static final String[] TV_INNER_AUDIO_PREFIX = {"MiTV-"};
    // 缓存的音频大小
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_DEFAULT, AUDIO_ENCODING);
    // 当前是否可以获取声音
    private volatile boolean isGetVoiceRun;
    /**
     * Created by getAudioRecord and set to null after each stop and release, so it is rebuilt on
     * the next use.
     */
    private AudioRecord audioRecord;

    /**
     * Last level passed to the callback; the meter reports only when the new level differs, so
     * steady sound produces no calls.
     */
    private int tempVolumeLevel = 0;
    private final Object mLock = new Object();

    /**
     * The meter passes the level from getVolumeLeve, widened to double, not the decibel figure.
     */
    public interface Callback {
        void onVolume(double db);
    }

    private Callback mCallback;

    private Thread meterThread;

    public static class AudioHelperHolder {
        private static final AudioHelper instance = new AudioHelper();

        private AudioHelperHolder() {}
    }

    public static AudioHelper getInstance() {
        return AudioHelperHolder.instance;
    }

    /**
     * True only when the product name starts with a listed prefix; a null device or an empty name
     * gives false.
     */
    private boolean isTvInnerAudio(AudioDeviceInfo deviceInfo) {

        if (deviceInfo != null) {
            String productName = (String) deviceInfo.getProductName();
            if (TextUtils.isEmpty(productName)) {
                return false;
            }
            for (String prefix : TV_INNER_AUDIO_PREFIX) {
                if (productName.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * The recorder is built eagerly, so the first getInstance call already tries to open the
     * microphone.
     */
    private AudioHelper() {
        initAudioRecord();
    }

    public void addOnRoutingChangedListener(Context context, AudioRouting.OnRoutingChangedListener listener,
                                            @Nullable Handler handler) {
        // Routing listeners need API 24; on older releases, or when no recorder can be built,
        // nothing is added. A null listener is replaced by one that only logs the new routed
        // device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AudioRecord record = getAudioRecord();
            if (record == null) {
                return;
            }
            record.addOnRoutingChangedListener(listener != null ? listener :
                    new AudioRouting.OnRoutingChangedListener() {
                @Override
                public void onRoutingChanged(AudioRouting audioRouting) {
                    if (audioRouting == null) {
                        return;
                    }
                    AudioDeviceInfo info = audioRouting.getRoutedDevice();
                    if (info != null) {
                        Log.d(TAG, "当前录音路由改变:" + info.getProductName());
                    }
                }
            }, handler);
        }
    }

    public AudioManager getAudioManager() {
        // Returns null until AppUtil has an application context.
        Context context = AppUtil.getApp();
        if (context == null) {
            return null;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    public AudioRecord getAudioRecord() {
        // If the constructor throws IllegalArgumentException, it is logged and null is returned,
        // so the next call tries again.
        if (audioRecord == null) {
            try {
                audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL,
                        AUDIO_ENCODING, BUFFER_SIZE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(TAG, "initAudioRecord failed --> " + e.getMessage());
            }
        }
        return audioRecord;
    }

    /**
     * Copies getDevicesInner into a list. A null context or an API level below 23 gives an empty
     * list; null is returned only when an exception is thrown.
     */
    public ArrayList<AudioDeviceInfo> getDevices(Context context) {

        try {
            AudioDeviceInfo[] deviceInfos = getDevicesInner(context);
            ArrayList<AudioDeviceInfo> audioDeviceInfoList = new ArrayList<>();
            if (deviceInfos != null && deviceInfos.length > 0) {
                for (AudioDeviceInfo info : deviceInfos) {
                    audioDeviceInfoList.add(info);
                }
            }
            return audioDeviceInfoList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts loudness metering on a posted task, so it runs after any pending release. A start
     * while metering is already running only logs and returns.
     */
    public void getNoiseLevel() {
        Log.d(TAG, "getNoiseLevel --> isGetVoiceRun = " + isGetVoiceRun);
        // 建议去其他线程进行操作
        ThreadManager.getInstance().getRtcHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isGetVoiceRun) {
                        Log.e(TAG, "还在录着呢");
                        return;
                    }
                    Log.d(TAG, "getNoiseLevel start");
                    // Waits for an earlier meter thread that release has told to stop, so its stop
                    // and release of the shared recorder finish before a new recorder is fetched.
                    if (meterThread != null && meterThread.isAlive()) {
                        meterThread.join();
                    }
                    audioRecord = getAudioRecord();

                    if (audioRecord == null) {
                        return;
                    }

                    // Set before the thread starts, so a release posted afterwards sees it and
                    // ends the loop.
                    isGetVoiceRun = true;
                    meterThread = new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (audioRecord == null) {
                                            return;
                                        }
                                        audioRecord.startRecording();
                                        short[] buffer = new short[BUFFER_SIZE];

                                        while (isGetVoiceRun) {
                                            //r是实际读取的数据长度，一般而言r会小于buffersize
                                            int r = audioRecord.read(buffer, 0, BUFFER_SIZE);
                                            // The mean of squared samples gives the power. Each
                                            // product is at most 32768² = 1,073,741,824, which
                                            // fits in an int, and the sum is kept in a long.
                                            // Example: 1000 samples of amplitude 1000 give a mean
                                            // of 1,000,000, so db = 10·log10(1e6) = 60, which maps
                                            // to level 3.
                                            long v = 0;
                                            // 将 buffer 内容取出，进行平方和运算
                                            for (int i = 0; i < r; i++) {
                                                v += buffer[i] * buffer[i];
                                            }
                                            // 平方和除以数据总长度，得到音量大小。
                                            double mean = r > 0 ? v / (double) r : 0;
                                            // Silence, or a read that returns r ≤ 0, makes the
                                            // mean 0. That gives a db of negative infinity, which
                                            // falls to level 0.
                                            double db = 10 * Math.log10(mean);
                                            Log.d(TAG, "db value:" + db);
                                            if (tempVolumeLevel != getVolumeLeve(db)) {
                                                tempVolumeLevel = getVolumeLeve(db);
                                                // 大概一秒十次
                                                if (mCallback != null) {
                                                    mCallback.onVolume(tempVolumeLevel);
                                                }
                                            }

                                            // Waits up to 100 ms on mLock before the next read; an
                                            // interrupt is only logged.
                                            synchronized (mLock) {
                                                try {
                                                    mLock.wait(100);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        // After release clears the flag, the loop ends here and
                                        // this thread stops and releases the recorder itself,
                                        // because release skips that step while metering runs.
                                        if (audioRecord != null) {
                                            try {
                                                audioRecord.stop();
                                                audioRecord.release();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            }
                                            audioRecord = null;
                                        }
                                        Log.d(TAG, "getNoiseLevel finish");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A failure during metering clears the flag so that a
                                        // later getNoiseLevel can start again.
                                        isGetVoiceRun = false;
                                    }

                                }
                            }
                    );
                    meterThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    isGetVoiceRun = false;
                }

            }
        });

    }

    public AudioDeviceInfo getRoutedDevice() {
        AudioRecord audioRecord = getAudioRecord();
        if (audioRecord == null) {
            return null;
        }
        AudioDeviceInfo deviceInfo = audioRecord.getRoutedDevice();
        if (deviceInfo != null) {
            Log.d(TAG, "当前音频设备是:" + deviceInfo.getProductName());
        }
        return deviceInfo;
    }

    /**
     * True when at least one input device is listed. With no context, below API 23, or on failure
     * it is false.
     */
    public boolean hasMic(Context context) {
        boolean result = false;
        try {
            ArrayList<AudioDeviceInfo> audioDeviceInfos = getDevices(context);
            if (audioDeviceInfos == null || audioDeviceInfos.size() == 0) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void initAudioRecord() {
        getAudioRecord();
    }

    /**
     * Turns false as soon as release runs, possibly before the meter thread has released the
     * recorder.
     */
    public boolean isRecording() {
        return isGetVoiceRun;
    }
    public boolean isSpeakerphoneOn() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            return audioManager.isSpeakerphoneOn();
        }
        return false;
    }

    /**
     * A null context makes this a no-op. A null callback is replaced by one that only logs device
     * additions and removals.
     */
    public void registerAudioDeviceCallback(Context context, AudioDeviceCallback audioDeviceCallback,
                                            @Nullable Handler handler) {
        if (context == null) {
            return;
        }

        AudioManager am =
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        am.registerAudioDeviceCallback(
                audioDeviceCallback != null ? audioDeviceCallback :
                        new AudioDeviceCallback() {
                    @Override
                    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                        super.onAudioDevicesAdded(addedDevices);
                        LogUtil.e(TAG, "有音频设备接入");
                    }

                    @Override
                    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                        super.onAudioDevicesRemoved(removedDevices);
                        LogUtil.e(TAG, "有音频设备被移除");
                    }
                },
                handler);
    }

    /**
     * Posted to the RTC handler, so it runs after any earlier getNoiseLevel task. While metering
     * runs, it only clears the flag and leaves mCallback set; the meter thread then releases the
     * recorder. Otherwise it drops the callback and stops and releases an idle recorder under
     * mLock.
     */
    public void release() {
        Log.d(TAG, "release");
        ThreadManager.getInstance().getRtcHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isGetVoiceRun) {
                    isGetVoiceRun = false;
                    return;
                }

                synchronized (mLock) {
                    mCallback = null;
                    if (audioRecord != null) {
                        // If stop throws IllegalStateException, the exception is caught and the
                        // field is still cleared, though release on that instance is skipped.
                        try {
                            audioRecord.stop();
                            audioRecord.release();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        audioRecord = null;
                    }
                }
                Log.d(TAG, "release finish");
            }
        });

    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Picks the first input device whose type equals type and makes it the recorder's preferred
     * input; with no match the route is left unchanged.
     */
    public void setMicroPhoneRoute(int type, Context applicationContext) {
        AudioManager am =
                (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioDeviceInfos = am.getDevices(AudioManager.GET_DEVICES_INPUTS);

        for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfos) {
            if (audioDeviceInfo.getType() == type) {
                getAudioRecord().setPreferredDevice(audioDeviceInfo);
                break;
            }
        }
    }

    /**
     * True means setSpeakerphoneOn returned without throwing; false means there was no
     * AudioManager or the call threw.
     */
    public boolean setSpeakerEnable(boolean enable) {

        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            try {
                audioManager.setSpeakerphoneOn(enable);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Mutes or unmutes through adjustVolume and shows the system volume UI, instead of toggling
     * speakerphone; the return value means the same as in setSpeakerEnable.
     */
    public boolean setTVSpeakerEnable(boolean enable) {

        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            try {
                if (enable) {
                    audioManager.adjustVolume(AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Returns null for a null context, and an empty array below API 23 or without an AudioManager;
     * otherwise it returns the current input devices and logs each one.
     */
    public AudioDeviceInfo[] getDevicesInner(Context context) {
        if (context == null) {
            return null;
        }
        AudioDeviceInfo[] deviceInfos = new AudioDeviceInfo[0];

        try {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceInfos = am.getDevices(AudioManager.GET_DEVICES_INPUTS);
                if (deviceInfos != null && deviceInfos.length > 0) {
                    for (AudioDeviceInfo info : deviceInfos) {
                        Log.d(TAG, "枚举当前接入的设备列表：" + info.getProductName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfos;

    }

    /**
     * Maps decibels to levels: 70 and above gives 4, 60 up to 70 gives 3, 55 up to 60 gives 2, 50
     * up to 55 gives 1, and anything lower, including negative infinity, gives 0. For example, 57
     * dB gives 2.
     */
    public int getVolumeLeve(double db) {
        int volumeLevel = 0;
        if (db >= 70) volumeLevel = VOLUME_LEVEL_4;
        else if (db >= 60) volumeLevel = VOLUME_LEVEL_3;
        else if (db >= 55) volumeLevel = VOLUME_LEVEL_2;
        else if (db >= 50) volumeLevel = VOLUME_LEVEL_1;
        else volumeLevel = VOLUME_LEVEL_0;
        return volumeLevel;
    }

    public boolean validateMicAvailability(){
        return true;
    }
}
