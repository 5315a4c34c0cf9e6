/*
 * Checks whether the app's notifications, and optionally one notification channel, are turned on,
 * and if not shows a dialog offering to open the system notification settings. checkAndTipsIfNeed
 * runs the checks through isNotifyEnabled and checkChannelEnable, then postTips moves to the UI
 * thread, where showNotifyDialog builds the dialog and its confirm button calls
 * gotoAppNotifySettings. One shared instance holds two pieces of state: ignoreShowTip, which a
 * cancel sets to stop later prompts until init or destroy clears it, and tipsDialog, the dialog on
 * screen, which is replaced whenever a new prompt is shown.
 */
package symeza;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.ui.dialog.TipsDialogFragment;
import cn.norvavio.yun.meetingsdk.ui.home.pad.preview.PermissionUtil;

public class NotifyPermissionManager {

    /**
     * Set to true only by the dialog's cancel button; while true, checkAndTipsIfNeed returns
     * before doing any check.
     */
    public boolean ignoreShowTip = false;
    /**
     * The dialog currently shown, if any; a new prompt dismisses it first so no more than one is
     * shown through this field.
     */
    public TipsDialogFragment tipsDialog = null;

    public NotifyPermissionManager() {
    }

    public static NotifyPermissionManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The instance is created when this holder class is first initialized, which the JVM does
     * once, on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final NotifyPermissionManager instance = new NotifyPermissionManager();

        public static NotifyPermissionManager getInstance() {
            return instance;
        }
    }

    /**
     * Clears the cancel suppression so a new run can prompt again.
     */
    public synchronized void init(){
        LogUtil.d("MeetingNotifyPermissionManager","init");
        ignoreShowTip = false;
    }

    public synchronized void checkAndTipsIfNeed(FragmentActivity activity) {
        checkAndTipsIfNeed(activity, null);
    }

    /**
     * Shows a dialog only when app notifications are off, or when they are on, a channel id is
     * given and that existing channel is blocked; a destroyed activity, suppression, an enabled or
     * missing channel all return quietly.
     */
    public synchronized void checkAndTipsIfNeed(FragmentActivity activity, String channelId) {
        LogUtil.d("MeetingNotifyPermissionManager","checkAndTipsIfNeed() called isIgnoreShowTip = " + ignoreShowTip);
        if (AppUtil.isDestroy(activity)) {
            LogUtil.d("MeetingNotifyPermissionManager","checkAndTipsIfNeed activity is null");
            return;
        }

        if (ignoreShowTip) {
            LogUtil.d("MeetingNotifyPermissionManager","checkAndTipsIfNeed isIgnoreShowTip is true");
            return;
        }

        boolean hasNotify = isNotifyEnabled(activity);
        String showTips = " 通知 ";
        if (hasNotify) {
            LogUtil.d("MeetingNotifyPermissionManager","checkAndTipsIfNeed cur have notify permission");
            if (TextUtils.isEmpty(channelId)) {
                LogUtil.d("MeetingNotifyPermissionManager","skip checkChannelEnable, channelId is null");
                return;
            }

            // Slots filled by checkChannelEnable: [0] the channel id, [1] a reason text, [2] the
            // channel's display name.
            String[] logArr = new String[3];
            boolean channelIdEnable = checkChannelEnable(activity, channelId, logArr);
            if (channelIdEnable) {
                LogUtil.d("MeetingNotifyPermissionManager","checkChannelEnable cur have notify permission， channelId = " + channelId);
                return;
            }

            LogUtil.d("MeetingNotifyPermissionManager","checkChannelEnable false, reason : " + logArr[1]);
            // Matches the exact text checkChannelEnable writes when the channel is absent, so a
            // channel not yet created never triggers the dialog.
            if("channel not create or not exist".equals(logArr[1])) {
                return;
            }
            // The channel's name replaces the generic label only when both id and name were
            // recorded; otherwise the generic notification label is shown.
            if (!TextUtils.isEmpty(logArr[0]) && !TextUtils.isEmpty(logArr[2])) {
                showTips = " 通知类别:" + logArr[2] + " ";
            }
        } else {
            LogUtil.d("MeetingNotifyPermissionManager","checkAndTipsIfNeed cur no notify permission show dialog");
        }
        postTips(activity,showTips);
    }

    /**
     * Must run on the UI thread, which postTips ensures; any exception while building or showing
     * is logged rather than thrown to the caller.
     */
    private void showNotifyDialog(String showTips,FragmentActivity activity){
        try {
            if (null != tipsDialog) {
                // dismissAllowingStateLoss lets the old dialog close even after the activity has
                // saved its state.
                if (tipsDialog.isAdded()) {
                    tipsDialog.dismissAllowingStateLoss();
                }
                tipsDialog = null;
            }
            tipsDialog = new TipsDialogFragment.Builder()
                    .setTitle("通知权限")
                    .setContent("没有开启" + showTips + "权限，可能会影响会议使用，例如把应用切到后台，您和会议中的其他人都相互听不到彼此的发言")
                    .setConfirm("前往设置")
                    .setCancel("本次运行忽略")
                    .setCallback(new TipsDialogFragment.Callback() {
                        @Override
                        public void onConfirmClick() {
                            // Confirm leaves ignoreShowTip false, so a later check prompts again
                            // if the user returns without enabling notifications.
                            try {
                                gotoAppNotifySettings((Activity) activity);
                            }catch (Exception e){
                                LogUtil.d("MeetingNotifyPermissionManager","jump setting have exception is " + e.getMessage());
                            }
                        }
                        @Override
                        public void onCancelClick() {
                            // Cancel suppresses every further prompt until init or destroy resets
                            // the flag.
                            tipsDialog = null;
                            ignoreShowTip = true;
                        }
                    })
                    .build();
            tipsDialog.show(activity.getSupportFragmentManager(), "NotifyPermissionDialog");
        }catch (Exception e){
            LogUtil.d("MeetingNotifyPermissionManager","checkChannelEnable have exception message is " +e.getMessage());
        }
    }

    /**
     * Callable from any thread: the dialog work is handed to the UI thread through ThreadManager.
     */
    public final void postTips(FragmentActivity activity, String showTips) {
        if (activity == null) {
            return;
        }

        ThreadManager.getInstance().runOnUi(() -> {
            showNotifyDialog(showTips,activity);
        });
    }

    /**
     * 检测 通知渠道是否是开启的
     */
    public static boolean checkChannelEnable(Context context, String channelId, String[] channelIdEnableArr) {
        if (context == null || channelId == null) {
            return false;
        }
        // A null array is replaced by a local one so callers such as hasNotifyPermission can pass
        // null; the details are then not visible to them.
        if (channelIdEnableArr == null) {
            channelIdEnableArr = new String[3];
        }
        try {
            channelIdEnableArr[0] = channelId;
            // Notification channels exist from API 26; below that the method falls through to the
            // app-wide check and leaves slots [1] and [2] unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (TextUtils.isEmpty(channelId)) {
                    channelIdEnableArr[1] = "channel id is null";
                    return false;
                } else {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager == null) {
                        channelIdEnableArr[1] = "channel id is null";
                        return false;
                    } else {
                        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                        if (notificationChannel != null) {
                            // Only IMPORTANCE_NONE, meaning the user blocked the channel, counts
                            // as disabled; a channel at IMPORTANCE_LOW, for example, returns true.
                            boolean channelEnabled = (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
                            channelIdEnableArr[1] = String.format("channel %S , is importance %b", channelId, channelEnabled);
                            channelIdEnableArr[2] = notificationChannel.getName().toString();
                            return channelEnabled;
                        } else {
                            channelIdEnableArr[1] = "channel not create or not exist";
                            return false;
                        }
                    }
                }
            }

            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.e("MeetingNotifyPermissionManager",exception.getMessage());
            channelIdEnableArr[1] = exception.getMessage();
        }
        return false;
    }

    /**
     * 获取系统权限，通知是否是开启的
     */
    public static boolean isNotifyEnabled(Context context) {
        // A null context is reported as enabled, so it never leads to a dialog; an exception below
        // is treated the same way.
        if (context == null) {
            LogUtil.d("MeetingNotifyPermissionManager","isNotifyEnabled() called with: context = null");
            return true;
        }
        boolean enable = true;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // NotificationManager.areNotificationsEnabled exists from API 24; on older systems
            // enable stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                enable = notificationManager.areNotificationsEnabled();
            }
            return enable;
        } catch (Exception exception) {
            LogUtil.d("MeetingNotifyPermissionManager","isNotifyEnabled have exception message is " +exception.getMessage());
            return true;
        }
    }

    /**
     * 获取系统权限，通知及指定的通知渠道是否是开启的
     */
    public static boolean hasNotifyPermission(Context context, String channelId) {
        // Unlike isNotifyEnabled, a null context here yields false; with an empty channel id only
        // the app-wide setting counts, otherwise both must be on.
        if (context == null) {
            return false;
        }
        boolean enable = isNotifyEnabled(context);
        if (TextUtils.isEmpty(channelId)) {
            return enable;
        }
        return (enable && checkChannelEnable(context, channelId, null));
    }

    /**
     * Builds a settings intent suited to the running API level and starts it from the given
     * activity.
     */
    public static void gotoAppNotifySettings(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            Intent intent = new Intent();
            int osVersion = android.os.Build.VERSION.SDK_INT;

            // API 26 and above open the app details page addressed by a package URI.
            if (osVersion >= android.os.Build.VERSION_CODES.O) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            } else if (osVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) { // android 5.0
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // app_package 用于跳转到指定包名的通知设置页面，
                // app_uid 用于跳转到指定uid（应用）的通知设置页面。
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            } else if (osVersion == 19) {// android 4.4
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            } else { // android 5.0 之前的其他版本
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (osVersion >= 9) {// android 2.3
                    // 运行系统为2.3及以上版本，直接跳转到应用设置界面
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                } else if (osVersion <= 8) {// android 2.2
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings",
                            "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName",
                            activity.getPackageName());
                }
            }
            // Any failure to start the chosen page falls back to the general permission screen
            // from PermissionUtil.
            activity.startActivity(intent);
        } catch (Exception e) { // 抛出异常就直接打开权限设置页面
            e.printStackTrace();
            LogUtil.e("MeetingNotifyPermissionManager",e.getMessage());
            PermissionUtil.gotoPermission(activity);
        }
    }

    /**
     * Resets the suppression flag and drops the dialog reference without dismissing the dialog.
     */
    public synchronized void destroy() {
        LogUtil.d("MeetingNotifyPermissionManager","destroy");
        ignoreShowTip = false;
        tipsDialog = null;
    }
}
