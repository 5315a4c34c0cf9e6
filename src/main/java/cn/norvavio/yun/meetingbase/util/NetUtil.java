/*
 * Reports whether an active network is connected, using the given context or the cached
 * Application.
 */
package cn.norvavio.yun.meetingbase.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private NetUtil() {
    }

    public static boolean isNetConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null and the answer is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isUsingNetwork(Context context) {
        return isNetConnected(context);
    }

    public static boolean isUsingNetwork() {
        // If AppUtil.getApp finds no Application, the null context gives false.
        return isNetConnected(AppUtil.getApp());
    }
}
