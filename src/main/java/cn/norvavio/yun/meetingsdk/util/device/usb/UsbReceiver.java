/*
 * Turns USB attach and detach broadcasts into camera callbacks: onReceive takes the device from
 * the intent and drops it unless a callback is set and UsbDeviceManager.isCamera accepts it. It
 * then picks the attach or detach method by the intent's action. The callback is read on each
 * broadcast, so setting it later counts from the next one.
 */
package cn.norvavio.yun.meetingsdk.util.device.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.util.device.camera.callback.ICameraDevice;

/**
 * Receives USB attach and detach broadcasts and tells the camera callback about cameras only.
 */
public class UsbReceiver extends BroadcastReceiver {
    private static final String TAG = "UsbReceiver";

    private ICameraDevice mDeviceCallback;

    public void setDeviceCallback(ICameraDevice callback) {
        this.mDeviceCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        LogUtil.d(TAG, "onReceive | " + intent.getAction() + " device = " + device);
        // A missing device extra gives null, which isCamera rejects, so such a broadcast is
        // dropped too.
        if (mDeviceCallback == null || !UsbDeviceManager.isCamera(device)) {
            return;
        }
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            mDeviceCallback.onCameraAttached(device);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            mDeviceCallback.onCameraDetached(device);
        }
    }
}
