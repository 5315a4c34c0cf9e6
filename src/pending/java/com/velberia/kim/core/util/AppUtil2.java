/*
 * Reads package information and turns dotted version strings into Version objects. getSdkVersion
 * parses a fixed SDK version. getAppVersion parses the AppRuntime.getAppVersion value, falling
 * back to the package's versionName.
 */
package com.velberia.kim.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvavio.woa.lib.wlog.WLog;

public class AppUtil2 {

  public static PackageInfo getPackageInfo(Context context) {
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

  public static Version parseVersion(String springVersion, String versionName) {
    Version version = new Version();
    String[] versionStr;
    // springVersion is used unless it is empty, in which case versionName is split instead.
    if (!springVersion.isEmpty()) {
      versionStr = springVersion.split("\\.");
    } else {
      versionStr = versionName.split("\\.");
    }
    // Only two- or three-part strings are parsed. 1.1.0 gives 1, 1, 0; 2.5 sets only major 2 and
    // minor 5; any other part count leaves the Version untouched. A part that is not an integer
    // makes parseInt throw NumberFormatException.
    if (versionStr.length == 3) {
      version.major = Integer.parseInt(versionStr[0]);
      version.minor = Integer.parseInt(versionStr[1]);
      version.patch = Integer.parseInt(versionStr[2]);
    }
    if (versionStr.length == 2) {
      version.major = Integer.parseInt(versionStr[0]);
      version.minor = Integer.parseInt(versionStr[1]);
    }
    return version;
  }

  public static String getPackageName2() {
    return AppRuntime.getApplication().getPackageName();
  }

  public static Version getSdkVersion() {
    String version_name = "1.1.0";
    String version_default = "1.0.0";
    WLog.info("KIMAppUtil", "sdkVersionName:" + version_name);
    return parseVersion(version_name, version_default);
  }

  public static Version getAppVersion(Context context) {
    Version version = new Version();
    PackageInfo packageInfo = getPackageInfo(context);
    if(packageInfo == null) {
      return version;
    }
    String versionName = packageInfo.versionName;
    if (versionName == null) {
      return version;
    }

    // The package's versionName serves as a null check here, and as the fallback when
    // AppRuntime.getAppVersion returns an empty string.
    String version_name = AppRuntime.getAppVersion();
    return parseVersion(version_name, versionName);
  }
}
