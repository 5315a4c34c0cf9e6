/*
 * Holds a process-wide Application reference and answers app-level questions from it: version
 * name, launcher activity and the debuggable flag. getApplication returns the stored Application;
 * if none was set, it looks one up through reflection on ActivityThread and caches it. Every other
 * query goes through getApplication and returns an empty or null result when no Application is
 * found. mainHandler runs on the main looper and times each message in debuggable builds.
 */
package com.velberia.kim.core.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.norvavio.woa.lib.wlog.WLog;

import util.StringResources;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Application 对象设置
 */
public final class AppRuntime {

    /**
     * Shared cache read by getApplication. It is set either by setApplication or by the first
     * successful reflective lookup.
     */
    public static Application application;
    /**
     * Built when the class loads. DispatchTimingHandler.dispatchMessage calls isDebuggable, so
     * each message dispatched through this handler calls back into this class.
     */
    public final static DispatchTimingHandler mainHandler = new DispatchTimingHandler(Looper.getMainLooper());

    @Deprecated
    public static Application setApplication(final Application application) {
        AppRuntime.application = application;
        return application;
    }

    public static PackageInfo getPackageInfo2(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty string when no Application is available or the lookup throws; otherwise it
     * returns the installed versionName, which may itself be null.
     */
    public static String getVersionName() {
        String versionName = "";
        if (getApplication() == null) {
            return versionName;
        }
        try {
            versionName = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
        }catch (Exception e) {
            WLog.info("KIMAppRuntime", "getVersionName Exception!" + e);
        }
        return versionName;
    }

    /**
     * 未设置时通过反射获取当前 Application
     */
    public static Application getApplication() {
        if (application == null) {
            // A null result is not stored, so the next call tries the reflective lookup again.
            application = loadApplication();
        }
        return application;
    }

    /**
     * 通过反射 ActivityThread 获取当前 Application
     */
    public static Application loadApplication() {
        try {
            // ActivityThread is not part of the public SDK, so it is reached by name. Any failure
            // is printed and yields null.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method_currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = method_currentActivityThread.invoke(null);
            Method method_getApplication = activityThreadClass.getMethod("getApplication");
            return (Application) method_getApplication.invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return ComponentName for start app.
     */
    public static ComponentName getLauncherComponent() {

        Context context = getApplication();
        if (context == null) {
            return null;
        }

        PackageInfo packageInfo = AppRuntime.getPackageInfo2(context);
        if (packageInfo == null) {
            return null;
        }

        // Asks for activities in this package that handle ACTION_MAIN with CATEGORY_LAUNCHER,
        // which is the entry shown in the launcher.
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            return null;
        }

        ComponentName componentName = null;
        // Only the first match is used. If that match lacks a package name or a class name, the
        // method returns null.
        final ResolveInfo lancherResolveInfo = resolveInfoList.get(0);
        if (lancherResolveInfo != null) {
            final ActivityInfo activityInfo = lancherResolveInfo.activityInfo;
            if (activityInfo != null) {
                String packageName = activityInfo.packageName;
                if (TextUtils.isEmpty(packageName)) {
                    return null;
                }
                String className = lancherResolveInfo.activityInfo.name;
                if (TextUtils.isEmpty(className)) {
                    return null;
                }

                WLog.info("KIMAppRuntime", "packageName:" + packageName + " className:" + className);
                componentName = new ComponentName(packageName, className);
            }
        }
        return componentName;
    }

    public static String getAppVersion() {
        // The app_version_name string takes priority. The installed versionName is the fallback
        // when that string is empty.
        String version = StringResources.getString3("app_version_name");
        if (TextUtils.isEmpty(version)) {
            version = getVersionName();
        }
        return version;
    }

    public static boolean isDebuggable() {
        if (getApplication() == null) {
            return false;
        }
        ApplicationInfo info = null;
        try {
            info = getApplication().getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception counts as not
            // debuggable.
            return (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
