/*
 * Wraps a shared default Gson for converting to and from JSON and swallows any exception: toJson
 * then yields an empty string and both fromJson variants yield null.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class GsonUtils2 {

  public static final Gson gson = new GsonBuilder().create();
  private static final Gson gsonNull = new GsonBuilder().serializeNulls().create();
  private static final Gson gsonExcludeEx = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

  public static String toJson(Object bean) {
    try {
      return gson.toJson(bean);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static  <T> T fromJson(String json, Class<T> tClass) {
    try {
      return gson.fromJson(json, tClass);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Takes a reflective Type so generic targets, such as parameterized collections, can be decoded.
   */
  public static  <T> T fromJsonType(String json, Type type) {
    try {
      return gson.fromJson(json, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
