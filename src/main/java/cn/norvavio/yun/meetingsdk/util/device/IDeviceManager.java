/*
 * Declares the device operations implemented by DeviceManager: audio routing and input listing, a
 * microphone check, USB device listing, and hot-swap registration for USB and audio devices. The
 * register and unregister calls form a pair.
 */
package cn.norvavio.yun.meetingsdk.util.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.os.Handler;

import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingsdk.util.device.camera.callback.ICameraDevice;

import java.util.HashMap;
import java.util.List;

public interface IDeviceManager {

    void addOnRoutingChangedListener(Context context, AudioRouting.OnRoutingChangedListener listener,
                                     @Nullable Handler handler);

    boolean checkMicAvailability();

    AudioDeviceInfo[] getAudioDevices(Context context);

    AudioDeviceInfo getAudioRoutedDevice();

    List<UsbDevice> getUsbCameraDeviceList();

    HashMap<String, UsbDevice> getUsbDeviceList();

    void registerAudioDeviceCallback(Context context, AudioDeviceCallback callback, @Nullable Handler handler);

    /**
     * In DeviceManager, USB attach and detach events go to handle, and audio device changes go to
     * audioDeviceCallback.
     */
    void registerDeviceHotSwapEvent(Context context, ICameraDevice handle, AudioDeviceCallback audioDeviceCallback);

    void unregisterDeviceHotSwapEvent(Context context);
}
