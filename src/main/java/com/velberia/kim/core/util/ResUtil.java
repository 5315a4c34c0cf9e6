/*
 * Looks up resources by name in the Application's own package. getIdentifier2 resolves a name and
 * type to an id, falling back to a given default. getString2 uses it to read a string resource,
 * returning an empty string when the lookup fails.
 */
package com.velberia.kim.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Resource 辅助类
 *
 */
final public class ResUtil {

    /**
     * 根据资源名称 获取 idRes 兼容处理
     *
     * @param name        资源名称
     * @param idRes       资源类型
     * @param defaultIdRes 找不到时返回的默认值
     */
    public static int getIdentifier2(String name, String idRes, int defaultIdRes) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idRes)) {
            return defaultIdRes;
        }
        int id = getContext().getResources().getIdentifier(name, idRes, getContext().getPackageName());
        // getIdentifier returns 0 for an unknown resource, so 0 is replaced with the default.
        if (id == 0) {
            id = defaultIdRes;
        }
        return id;
    }

    /**
     * 根据 资源名称获取 字符串
     *
     * @param name 资源名称
     */
    public static String getString2(String name) {

        int id = getIdentifier2(name, "string", 0);
        String result = "";
        try {
            // With id 0, getString throws NotFoundException, and the catch turns that into the
            // empty result.
            result = getContext().getResources().getString(id);
        } catch (Resources.NotFoundException e) {
        }
        return result;

    }


    public static Context getContext() {
        return AppRuntime.getApplication();
    }
}
