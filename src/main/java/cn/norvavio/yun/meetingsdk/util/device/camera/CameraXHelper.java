package cn.norvavio.yun.meetingsdk.util.device.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras of this device, one per lens facing, and the one the pre-meeting preview uses.
 */
public final class CameraXHelper {
    private static final String TAG = "CameraXHelper";
    private static final CameraXHelper INSTANCE = new CameraXHelper();

    private final List<DeviceInfo> cameras = new ArrayList<>();
    private DeviceInfo selectedDevice;

    private CameraXHelper() {
    }

    public static CameraXHelper getInstance() {
        return INSTANCE;
    }

    /** A camera as the device picker lists it; its id is its lens facing. */
    public static class DeviceInfo extends IdName {
        public final int facing;

        public DeviceInfo(int facing, String name) {
            super(facing, name);
            this.facing = facing;
        }
    }

    /** Reads the cameras the system has, again on each call (a USB camera may come or go). */
    public synchronized void init(Context context) {
        cameras.clear();
        if (context == null) {
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && findByFacing(facing) == null) {
                    cameras.add(new DeviceInfo(facing, nameOf(facing)));
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            LogUtil.e(TAG, "init: " + e.getMessage());
        }
        if (selectedDevice != null) {
            selectedDevice = findByFacing(selectedDevice.facing);
        }
    }

    private static String nameOf(int facing) {
        if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
            return "前置摄像头";
        } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
            return "后置摄像头";
        }
        return "外接摄像头";
    }

    private DeviceInfo findByFacing(int facing) {
        for (DeviceInfo camera : cameras) {
            if (camera.facing == facing) {
                return camera;
            }
        }
        return null;
    }

    public synchronized boolean hasCameraDevices() {
        return !cameras.isEmpty();
    }

    public synchronized List<DeviceInfo> getCameraList() {
        return new ArrayList<>(cameras);
    }

    public synchronized DeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    /** Selects the camera with this lens facing; null, or a facing with no camera, selects none. */
    public synchronized void setSelectedDevice(Integer lensFacing) {
        selectedDevice = lensFacing == null ? null : findByFacing(lensFacing);
    }
}
