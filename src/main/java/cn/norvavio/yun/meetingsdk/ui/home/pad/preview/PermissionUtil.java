package cn.norvavio.yun.meetingsdk.ui.home.pad.preview;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtil {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_RECORD_AUDIO = 2;

    private Fragment fragment;
    private ActivityResultCallback<Boolean> cameraPermissionCallback;
    private ActivityResultCallback<Boolean> microPhonePermissionCallback;
    private final ActivityResultLauncher<String> cameraLauncher;
    private final ActivityResultLauncher<String> microPhoneLauncher;

    /**
     * Registers the permission requests with the fragment, so it must be built before the
     * fragment's view is created (at the latest in onCreateView).
     */
    public PermissionUtil(Fragment fragment) {
        this.fragment = fragment;
        cameraLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> deliver(cameraPermissionCallback, granted));
        microPhoneLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> deliver(microPhonePermissionCallback, granted));
    }

    private static void deliver(ActivityResultCallback<Boolean> callback, Boolean granted) {
        if (callback != null) {
            callback.onActivityResult(Boolean.TRUE.equals(granted));
        }
    }

    public PermissionUtil setCameraPermissionCallback(ActivityResultCallback<Boolean> callback) {
        this.cameraPermissionCallback = callback;
        return this;
    }

    public PermissionUtil setMicroPhonePermissionCallback(ActivityResultCallback<Boolean> callback) {
        this.microPhonePermissionCallback = callback;
        return this;
    }

    public boolean isCameraPermissionsGranted() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public boolean isAudioPermissionsGranted() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    private boolean isGranted(String permission) {
        return fragment != null && fragment.getContext() != null
                && ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the camera or the microphone; the answer goes to the matching callback.
     */
    public void requestPermissions(String permission) {
        if (fragment == null) {
            return;
        }
        if (Manifest.permission.CAMERA.equals(permission)) {
            cameraLauncher.launch(permission);
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            microPhoneLauncher.launch(permission);
        }
    }

    /**
     * An answer that reached the fragment's onRequestPermissionsResult under this class's request
     * codes (1 camera, 2 microphone).
     */
    public void handlePermission(int requestCode, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_CAMERA) {
            deliver(cameraPermissionCallback, granted);
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            deliver(microPhonePermissionCallback, granted);
        }
    }

    /** Drops the page and its callbacks; answers arriving later go nowhere. */
    public void destroy() {
        fragment = null;
        cameraPermissionCallback = null;
        microPhonePermissionCallback = null;
    }

    /**
     * Opens this app's details page in system settings (its permissions are there), or the
     * settings home where that page does not exist.
     */
    public static void gotoPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
