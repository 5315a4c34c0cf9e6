package cn.norvavio.yun.meetingsdk.util.device.camera.callback;

import android.hardware.usb.UsbDevice;

/**
 * Told by the USB receiver when a USB camera is plugged in or pulled out.
 */
public interface ICameraDevice {

    void onCameraAttached(UsbDevice device);

    void onCameraDetached(UsbDevice device);
}
