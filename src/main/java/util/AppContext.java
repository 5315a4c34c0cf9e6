/*
 * Process-wide access point for the Application, a main-looper TimingHandler and a
 * ForegroundTracker. The application is either set by init, which also registers the tracker, or
 * found by reflection on the first getApplication call and then cached. getVersionName and
 * isDebuggable read package data through getApplication and fall back to an empty string or false
 * when it is null or a lookup fails.
 */
package util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

public final class AppContext {
  /**
   * Created when the class loads and bound to the main looper, so any thread can post work to the
   * main thread through it.
   */
  public static final TimingHandler mainHandler = new TimingHandler(Looper.getMainLooper());
  public static final ForegroundTracker foregroundTracker = new ForegroundTracker();
  public static Application application;

  /**
   * Only this path registers foregroundTracker for activity callbacks; an application found by
   * reflection in getApplication never feeds the tracker.
   */
  @Deprecated
  public static Application init(Application application) {
    AppContext.application = application;
    AppContext.application.registerActivityLifecycleCallbacks(foregroundTracker);
    return AppContext.application;
  }

  public static Application currentApplication() {
    try {
      // Reflects on the framework's static currentActivityThread and its getApplication; any
      // failure prints the trace and returns null.
      Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
      Object activityThread =
              activityThreadClass.getMethod("currentActivityThread").invoke(null);
      return (Application) activityThreadClass.getMethod("getApplication")
              .invoke(activityThread);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }


  public static TimingHandler getMainHandler() {
    return mainHandler;
  }

  public static String getVersionName() {
    String versionName = "";
    if (AppContext.getApplication() == null) {
      return "";
    }
    try {
      PackageInfo packageInfo =
              getApplication()
                      .getPackageManager()
                      .getPackageInfo(getApplication().getPackageName(), 0);
      versionName = packageInfo.versionName;
    } catch (Exception e) {
      Logger.error("getVersionName Exception!" + e);
    }

    // A string resource named service_version, when present, overrides the package version name;
    // otherwise the package value, or an empty string, remains.
    try {
      int index = StringResources.getResourceId("service_version", "string", 0);
      if (index != 0) {
        versionName = getApplication().getResources().getString(index);
      }
    } catch (Exception e) {
      Logger.error("getVersionName Exception!" + e);
    }
    return versionName;
  }

  public static boolean isDebuggable() {
    if (getApplication() == null) {
      return false;
    }
    try {
      ApplicationInfo appInfo = getApplication().getApplicationInfo();
      return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public static Application getApplication() {
    // Only a non-null reflective result is cached; a null result is looked up again on the next
    // call.
    if (application == null) {
      application = currentApplication();
    }
    return application;
  }

}
