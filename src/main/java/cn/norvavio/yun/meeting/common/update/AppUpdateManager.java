package cn.norvavio.yun.meeting.common.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;

/**
 * Updates the meeting app through the store that installed it.
 */
public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";
    private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the app's store page; silent keeps a missing store from being reported to the user.
     */
    public void checkUpdate(Activity activity, boolean silent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no store to update from");
            if (!silent) {
                ToastUtil.showCenterToast("未找到应用商店");
            }
        }
    }
}
