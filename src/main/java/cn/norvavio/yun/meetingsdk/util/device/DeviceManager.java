/*
 * Gives the meeting SDK one access point for audio and USB device queries by passing each call to
 * the AudioHelper or UsbDeviceManager singleton. Its own state is the USB broadcast receiver and
 * the audio device callback that registerDeviceHotSwapEvent installs and
 * unregisterDeviceHotSwapEvent removes. Those two calls are meant to be paired, using the same
 * Context.
 */
package cn.norvavio.yun.meetingsdk.util.device;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.util.device.audio.AudioHelper;
import cn.norvavio.yun.meetingsdk.util.device.camera.callback.ICameraDevice;
import cn.norvavio.yun.meetingsdk.util.device.usb.UsbDeviceManager;
import cn.norvavio.yun.meetingsdk.util.device.usb.UsbReceiver;

import java.util.HashMap;
import java.util.List;

public final class DeviceManager implements IDeviceManager {
    /**
     * Non-null only while a receiver is registered; it also keeps registerDeviceHotSwapEvent from
     * registering a second receiver.
     */
    private UsbReceiver mUsbReceiver;
    /**
     * Kept so unregisterDeviceHotSwapEvent can remove the same callback from AudioManager; it is
     * set only on API 23 and above.
     */
    private AudioDeviceCallback audioDeviceCallback;

    /**
     * The instance is built when DeviceManagerHolder is first loaded, which the JVM does once even
     * under concurrent calls.
     */
    public static DeviceManager getInstance() {
        return DeviceManagerHolder.instance;
    }

    private DeviceManager() {

    }

    @Override
    public void addOnRoutingChangedListener(Context context, AudioRouting.OnRoutingChangedListener listener
            ,@Nullable Handler handler) {
        // Below API 24 the call does nothing; AudioHelper checks the level again itself.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AudioHelper.getInstance().addOnRoutingChangedListener(context, listener, handler);
        }
    }

    @Override
    public boolean checkMicAvailability() {
        int result = ActivityCompat.checkSelfPermission(MeetingSDKApp.getInstance().getContext(),
                Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // With the permission granted, AudioHelper decides the result, which is also shown as
            // a debug toast. Without it, a centered toast appears and false is returned.
            boolean available = AudioHelper.getInstance().validateMicAvailability();
            ToastUtil.showToastDebug(available ? "麦克风可用" : "麦克风不可用");
            return AudioHelper.getInstance().validateMicAvailability();
        } else {
            ToastUtil.showCenterToast("检查麦克风是否可用需要先申请录音权限");
            return false;
        }
    }

    @Override
    public AudioDeviceInfo[] getAudioDevices(Context context) {
        return AudioHelper.getInstance().getDevicesInner(context);
    }

    @Override
    public AudioDeviceInfo getAudioRoutedDevice() {
        return AudioHelper.getInstance().getRoutedDevice();
    }

    @Override
    public List<UsbDevice> getUsbCameraDeviceList() {
        return UsbDeviceManager.getInstance().getUsbCameraDeviceList();
    }

    @Override
    public HashMap<String, UsbDevice> getUsbDeviceList() {
        return UsbDeviceManager.getInstance().getDeviceList();
    }

    @Override
    public void registerAudioDeviceCallback(Context context, AudioDeviceCallback audioDeviceCallback
            ,@Nullable Handler handler) {
        AudioHelper.getInstance().registerAudioDeviceCallback(context, audioDeviceCallback, handler);
    }

    @Override
    public void registerDeviceHotSwapEvent(Context context, ICameraDevice handle, AudioDeviceCallback audioDeviceCallback) {
        if( context == null) {
            return;
        }
        // A repeated call while a receiver exists skips this block, so the ICameraDevice from the
        // first call stays in effect.
        if( mUsbReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mUsbReceiver = new UsbReceiver();
            mUsbReceiver.setDeviceCallback(handle);
            context.registerReceiver(mUsbReceiver, filter);
        }
        // Unlike the USB receiver, the audio callback is registered on every call, and the stored
        // field keeps only the latest one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.audioDeviceCallback = audioDeviceCallback;
            AudioHelper.getInstance().registerAudioDeviceCallback(context, audioDeviceCallback, null);
        }
    }

    @Override
    public void unregisterDeviceHotSwapEvent(Context context) {
        // Android expects unregisterReceiver on the Context that registered the receiver; a
        // different one makes it throw.
        if( mUsbReceiver != null && context != null) {
            context.unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
        if (this.audioDeviceCallback != null && context != null
                && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Removed directly through AudioManager, since AudioHelper has no unregister
                // method.
                audioManager.unregisterAudioDeviceCallback(this.audioDeviceCallback);
            }
        }
        // Cleared unconditionally, even when context was null and nothing was unregistered.
        this.audioDeviceCallback = null;
    }

    public static final class DeviceManagerHolder {
        private static final DeviceManager instance = new DeviceManager();

        private DeviceManagerHolder() {}
    }
}
