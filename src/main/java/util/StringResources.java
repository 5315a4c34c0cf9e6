/*
 * Looks up resources of the current application by name through AppContext.getApplication.
 * getString3 yields an empty string for a missing string, because id 0 makes getString throw
 * NotFoundException.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public final class StringResources {

  public static String getString3(String name) {
    int resId = getResourceId(name, "string", 0);
    try {
      return getContext().getResources().getString(resId);
    } catch (Resources.NotFoundException e) {
      return ""; // 有可能未配置，直接返回空字符串，不抛异常
    }
  }

  public static int getResourceId(String name, String type, int defId) {
    int res = defId;
    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
      // getIdentifier returns 0 when nothing matches, so defId is kept, as it is for an empty name
      // or type.
      int id = getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
      if (id != 0) {
        res = id;
      }
    }
    return res;
  }

  public static Context getContext() {
    return AppContext.getApplication();
  }
}
