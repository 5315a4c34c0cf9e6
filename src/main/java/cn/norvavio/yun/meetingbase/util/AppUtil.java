/*
 * Gives process-wide access to the running Application and answers questions about it: debuggable
 * build, TV mode, landscape, process name, and which host app by package prefix. The Application
 * is found on first need through reflection on the framework's ActivityThread and cached in a
 * static field. The helpers that need it return false when it cannot be found. A singleton carries
 * the host's display name and logo resource id, and a static concurrent map serves as a string
 * key-value table shared across threads.
 */
package cn.norvavio.yun.meetingbase.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running Application and facts about it: debug build, TV, orientation, which host app,
 * plus the host's name/logo and a process-wide key-value table.
 */
public class AppUtil {

    private static Application app;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why putKeyValue and getValue screen
     * them out first.
     */
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();
    private static final AppUtil INSTANCE = new AppUtil();

    /**
     * Null until setAppName is called; appLogoId likewise stays 0 until set.
     */
    private String appName;
    private int appLogoId;

    public static AppUtil getInstance() {
        return INSTANCE;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppLogoId() {
        return appLogoId;
    }

    public void setAppLogoId(int appLogoId) {
        this.appLogoId = appLogoId;
    }

    @SuppressLint("PrivateApi")
    public static Application getApp() {
        // Only a successful lookup is cached; after a failure the next call tries the reflection
        // again.
        if (app == null) {
            try {
                app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return app;
    }

    public static boolean isDebug() {
        Application application = getApp();
        // Debuggable is read from the manifest flag bit, not from the build type of this library.
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDestroy(Activity activity) {
        // A null activity counts as destroyed, so callers can skip UI work with a single check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isLand(Context context) {
        return context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTV() {
        Application application = getApp();
        if (application == null) {
            return false;
        }
        UiModeManager manager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not TV rather than failing.
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * The host app is told apart by its package name.
     */
    private static boolean hostPackageStartsWith(String prefix) {
        Application application = getApp();
        // A plain prefix match, so any package name beginning with the prefix counts as that host.
        return application != null && application.getPackageName().startsWith(prefix);
    }

    public static boolean isWOA() {
        return hostPackageStartsWith("com.norvavio.woa");
    }

    public static boolean isSyroTro() {
        return hostPackageStartsWith("com.syrotro");
    }

    public static boolean isWPS() {
        return hostPackageStartsWith("cn.norvavio");
    }

    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        // From API 28 the process name comes straight from Application without scanning processes;
        // the context must still be non-null to get here.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            // Picks the entry whose pid is this process's pid; when none matches, null falls
            // through below.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void putKeyValue(String key, String value) {
        // A null key or value is dropped silently, because the map would throw on it.
        if (key != null && value != null) {
            VALUES.put(key, value);
        }
    }

    public static String getValue(String key) {
        return key == null ? null : VALUES.get(key);
    }
}
