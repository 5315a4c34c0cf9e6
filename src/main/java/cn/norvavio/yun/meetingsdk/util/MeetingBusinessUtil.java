package cn.norvavio.yun.meetingsdk.util;

import android.content.Context;
import android.widget.Toast;

import cn.norvavio.yun.meetingbase.util.ToastUtil;

/**
 * Toasts the meeting screens share.
 */
public class MeetingBusinessUtil {

    /**
     * Shown only in a debuggable build.
     */
    public static void showDebugToast(Context context, String content) {
        ToastUtil.showToastDebug(content);
    }

    /**
     * Replaces the toast still on screen.
     */
    public static void showSingletonCenterToast(Context context, String content) {
        ToastUtil.showSingletonCenterToast(content, Toast.LENGTH_SHORT);
    }

    public static void showSingletonCenterToast(Context context, int resId, int length) {
        if (context != null) {
            ToastUtil.showSingletonCenterToast(context.getString(resId), length);
        }
    }
}
