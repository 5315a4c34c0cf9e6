/*
 * Builds a cookie string whose request_env value depends on whether the global config reports a
 * grayscale environment, followed by fixed domain, path and httponly attributes.
 */
package com.velberia.kim.core.cookie;

import com.velberia.kim.core.api.KIMCoreGlobalConfig;
import com.norvavio.woa.lib.wlog.WLog;

import kotlin.jvm.JvmStatic;

/**
 * 灰度cookie处理
 */
public final class GrayCookieUtil {

    public static final GrayCookieUtil INSTANCE = new GrayCookieUtil();

    @JvmStatic
    public static final String getGrayCookie() {
        boolean isGray = KIMCoreGlobalConfig.getInstance().isGrayScaleEnv();
        WLog.infoFiltered("GrayCookieUtil", "getGrayCookie isGray:" + isGray);
        // In grayscale mode the string starts with "request_env=rc;", otherwise "request_env=;".
        // Every attribute after it also ends with a semicolon, including one after httponly.
        String grayTag = isGray ? "request_env=rc" : "request_env=";
        StringBuilder cookie = new StringBuilder(grayTag).append(";");
        cookie.append("domain").append("=").append(".app.example").append(";");
        cookie.append("path").append("=").append("/").append(";");
        cookie.append("httponly").append(";");

        return cookie.toString();
    }
}
