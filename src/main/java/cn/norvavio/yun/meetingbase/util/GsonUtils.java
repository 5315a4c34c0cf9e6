/*
 * Parses and writes JSON through one shared Gson instance, which Gson allows because it is
 * thread-safe.
 */
package cn.norvavio.yun.meetingbase.util;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
