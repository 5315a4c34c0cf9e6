/*
 * Shows toasts centred on screen through the application context, posting each one via the thread
 * manager's runOnUi. One static field remembers the last singleton toast so that the next
 * singleton call can cancel it first. Plain toasts never cancel another toast, and they are never
 * stored.
 */
package cn.norvavio.yun.meetingbase.util;

import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.norvavio.yun.meetingbase.common.ThreadManager;

/**
 * Centered toasts, always shown on the main thread.
 */
public class ToastUtil {

    /**
     * Read and written only inside the runnable passed to runOnUi.
     */
    private static Toast singletonToast;

    private ToastUtil() {
    }

    public static void showCenterToast(String message) {
        show(message, Toast.LENGTH_SHORT, false);
    }

    public static void showCenterToast(int resId) {
        Application app = AppUtil.getApp();
        if (app != null) {
            showCenterToast(app.getString(resId));
        }
    }

    /**
     * Shown only in a debuggable build.
     */
    public static void showToastDebug(String message) {
        if (AppUtil.isDebug()) {
            showCenterToast(message);
        }
    }

    /**
     * Replaces the toast still on screen instead of queueing behind it.
     */
    public static void showSingletonCenterToast(String message, int duration) {
        show(message, duration, true);
    }

    private static void show(String message, int duration, boolean singleton) {
        Application app = AppUtil.getApp();
        // Nothing is shown when there is no application or the message is null or empty. A string
        // resource that resolves to empty is dropped here as well.
        if (app == null || TextUtils.isEmpty(message)) {
            return;
        }
        ThreadManager.getInstance().runOnUi(() -> {
            if (singleton && singletonToast != null) {
                singletonToast.cancel();
            }
            Toast toast = Toast.makeText(app, message, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (singleton) {
                // Only singleton toasts are stored, so showCenterToast never cancels one.
                singletonToast = toast;
            }
        });
    }
}
