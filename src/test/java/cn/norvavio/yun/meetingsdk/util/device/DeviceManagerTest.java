/*
 * Runs DeviceManager and AudioHelper under Robolectric against shadowed USB and audio system
 * services. The USB test registers a hot-swap listener, adds devices to the shadow UsbManager,
 * sends attach and detach broadcasts, then idles the main looper so deliveries run before the
 * assertions. The audio tests add a shadow input device and route the microphone to it, check the
 * record-permission gate, and feed AudioRecord a constant sample source to read a loudness level.
 * Both classes are reached through getInstance, and each hot-swap test calls
 * unregisterDeviceHotSwapEvent before it returns.
 */
package cn.norvavio.yun.meetingsdk.util.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;
import android.os.Looper;

import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.util.device.audio.AudioHelper;
import cn.norvavio.yun.meetingsdk.util.device.camera.callback.ICameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    // the app context the SDK singletons hold
    private final Application app = AppUtil.getApp();

    /**
     * Builds a USB device with one configuration holding one interface of the given class and no
     * endpoints. The two devices built below differ only in name and interface class, so which one
     * is treated as a camera shows that the class decides it.
     */
    private static UsbDevice usbDevice(String name, int interfaceClass) {
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, name, interfaceClass, 1, 0);
        usbInterface.setEndpoints(new UsbEndpoint[0]);
        config.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder(name, 1, 2, 0xEF, 2, 1, "m", name, "1.0",
                new UsbConfiguration[]{config}, "s", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void usbCameraPluggedInIsListedAndToldToTheHotSwapHandle() {
        UsbDevice camera = usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_VIDEO);
        UsbDevice keyboard = usbDevice("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_HID);
        List<String> events = new ArrayList<>();
        DeviceManager.getInstance().registerDeviceHotSwapEvent(app, new ICameraDevice() {
            @Override
            public void onCameraAttached(UsbDevice device) {
                events.add("+" + device.getDeviceName());
            }

            @Override
            public void onCameraDetached(UsbDevice device) {
                events.add("-" + device.getDeviceName());
            }
        }, null);
        // The true argument grants permission for the device, and both devices are put into the
        // shadow UsbManager before any broadcast refers to them.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(keyboard, true);
        // Both devices get an attach broadcast, but only the video-class one reaches
        // onCameraAttached, as the expected event list shows.
        for (UsbDevice d : new UsbDevice[]{camera, keyboard}) {
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
        }
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver for all
        // three intents, in order, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("+/dev/bus/usb/001/002", "-/dev/bus/usb/001/002"), events);
        // The detach broadcast removes nothing from the shadow UsbManager, and the lists still
        // report the camera and both devices, so they are read from the manager and are not built
        // from broadcasts.
        assertEquals(Arrays.asList(camera), DeviceManager.getInstance().getUsbCameraDeviceList());
        assertEquals(2, DeviceManager.getInstance().getUsbDeviceList().size());

        // after unregister the receiver is gone
        DeviceManager.getInstance().unregisterDeviceHotSwapEvent(app);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        shadowOf(Looper.getMainLooper()).idle();
        // The attach sent after unregistering adds no event, leaving the count at two.
        assertEquals(2, events.size());
    }

    @Test
    public void pluggedHeadsetMicIsReportedListedAndCanTakeTheRoute() {
        List<AudioDeviceInfo> added = new ArrayList<>();
        // The camera listener is null here; only the AudioDeviceCallback is passed.
        DeviceManager.getInstance().registerDeviceHotSwapEvent(app, null, new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                added.addAll(Arrays.asList(addedDevices));
            }
        });
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // AudioDeviceInfo.isSource reads this port role, so setting ROLE_SOURCE by reflection
        // makes the headset an input device.
        ReflectionHelpers.setField(ReflectionHelpers.getField(headset, "mPort"), "mRole", AudioPort.ROLE_SOURCE);
        // The true argument notifies registered AudioDeviceCallbacks; that notification runs on
        // the main looper, which the next line drains.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).addInputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(added.contains(headset));
        // Exactly one device comes back, the headset just added, so the shadow reports no other
        // input.
        assertArrayEquals(new AudioDeviceInfo[]{headset}, DeviceManager.getInstance().getAudioDevices(app));
        // Routing by the wired-headset type makes the recorder's preferred device that same
        // headset object, checked by identity.
        AudioHelper.getInstance().setMicroPhoneRoute(AudioDeviceInfo.TYPE_WIRED_HEADSET, app);
        assertSame(headset, AudioHelper.getInstance().getAudioRecord().getPreferredDevice());
        // no bluetooth mic: the route stays
        AudioHelper.getInstance().setMicroPhoneRoute(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, app);
        assertSame(headset, AudioHelper.getInstance().getAudioRecord().getPreferredDevice());
        DeviceManager.getInstance().unregisterDeviceHotSwapEvent(app);
    }

    @Test
    public void micCheckNeedsTheRecordPermission() {
        // Permission state is changed on the context MeetingSDKApp returns, not on the app field
        // above.
        Application sdkContext = (Application) MeetingSDKApp.getInstance().getContext();
        shadowOf(sdkContext).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(DeviceManager.getInstance().checkMicAvailability());
        // The toast is read only after idling the main looper, so a toast shown from a posted task
        // is caught as well.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("检查麦克风是否可用需要先申请录音权限", ShadowToast.getTextOfLatestToast());

        shadowOf(sdkContext).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting the permission is the only change before this call, and it now returns true.
        assertTrue(DeviceManager.getInstance().checkMicAvailability());
    }

    @Test
    public void micLevelFollowsTheRecordedLoudness() throws Exception {
        // every sample at 1000: 60 dB, level 3
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        // The level callback can arrive from another thread, so the test waits on a latch for at
        // most five seconds, not on a direct check.
        CountDownLatch level3 = new CountDownLatch(1);
        AudioHelper helper = AudioHelper.getInstance();
        helper.setCallback(db -> {
            if (db == AudioHelper.VOLUME_LEVEL_3) {
                level3.countDown();
            }
        });
        // getNoiseLevel starts recording; the latch opens only once a level-3 report arrives, and
        // recording must still be running then.
        helper.getNoiseLevel();
        assertTrue(level3.await(5, TimeUnit.SECONDS));
        assertTrue(helper.isRecording());

        helper.release();
        // release finishes asynchronously, so this loop polls the private audioRecord field every
        // 20 ms, for up to a minute, until it becomes null.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && ReflectionHelpers.getField(helper, "audioRecord") != null; ) {
            Thread.sleep(20);
        }
        assertFalse(helper.isRecording());
        assertNull(ReflectionHelpers.getField(helper, "audioRecord"));
        // Restores the default source so later AudioRecord reads do not get the constant samples.
        ShadowAudioRecord.clearSource();
    }
}
