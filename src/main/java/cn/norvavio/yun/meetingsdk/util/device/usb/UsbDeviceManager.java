package cn.norvavio.yun.meetingsdk.util.device.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.norvavio.yun.meetingbase.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the USB devices attached to the host, and the cameras (video class) among them.
 */
public final class UsbDeviceManager {

    public static UsbDeviceManager getInstance() {
        return UsbDeviceManagerHolder.instance;
    }

    private UsbDeviceManager() {
    }

    /**
     * Empty when there is no app context or no USB host service.
     */
    public HashMap<String, UsbDevice> getDeviceList() {
        Context context = AppUtil.getApp();
        UsbManager usbManager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager == null ? new HashMap<>() : usbManager.getDeviceList();
    }

    public List<UsbDevice> getUsbCameraDeviceList() {
        List<UsbDevice> cameras = new ArrayList<>();
        for (UsbDevice device : getDeviceList().values()) {
            if (isCamera(device)) {
                cameras.add(device);
            }
        }
        return cameras;
    }

    /**
     * A camera is of the video class itself, or (a composite device) has a video-class interface.
     */
    public static boolean isCamera(UsbDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    private static final class UsbDeviceManagerHolder {
        private static final UsbDeviceManager instance = new UsbDeviceManager();
    }
}
