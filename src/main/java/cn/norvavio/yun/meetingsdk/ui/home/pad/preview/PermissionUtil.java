package cn.norvavio.yun.meetingsdk.ui.home.pad.preview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtil {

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
