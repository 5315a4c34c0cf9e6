package cn.norvavio.yun.meetingsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

/**
 * App facts the SDK screens pass on to web pages.
 */
public class MeetingAppUtil {

    public static String getChannel() {
        return MeetingSDKApp.getInstance().getChannel();
    }

    /** The app's version name from its package, or "" when the package manager has none. */
    public static String getAppVersionName() {
        Context context = MeetingSDKApp.getInstance().getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
