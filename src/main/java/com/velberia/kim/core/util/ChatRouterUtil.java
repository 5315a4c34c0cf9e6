/*
 * Rebuilds an incoming deep-link Intent as a router Intent. The original URI's encoded path and
 * query are moved onto a fixed router base, and any extras are copied over. An Intent without data
 * yields null.
 */
package com.velberia.kim.core.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvavio.woa.lib.wlog.WLog;

/**
 * Router跳转工具类
 *
 */
public final class ChatRouterUtil {


    /**
     * 转换Scheme
     */
    public static Intent toRouterIntent(Intent intent) {
        Uri scheme = intent.getData();
        if (scheme == null) {
            return null;
        }
        //创建一个新的URI
        String encodedQuery = scheme.getEncodedQuery();
        // The path and query stay encoded. For example, path /chat/1 with query id=2 becomes the
        // fixed base plus /chat/1?id=2. No '?' is added when there is no query.
        Uri schemeUri = Uri.parse("app://router.example" + scheme.getEncodedPath()
                + (encodedQuery != null ? "?" + encodedQuery : ""));
        Intent turnHideIntent = new Intent();
        turnHideIntent.setData(schemeUri);
        AppRuntime.getLauncherComponent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            turnHideIntent.putExtras(bundle);
        }
        WLog.info("KIMChatRouterUtil", "turnHideIntent:" + turnHideIntent.toString());
        return turnHideIntent;
    }

}
