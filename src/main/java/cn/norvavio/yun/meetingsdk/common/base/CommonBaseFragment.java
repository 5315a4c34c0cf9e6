/*
 * Supplies the log and problem-audio upload flows, dialog and toast helpers, back-stack removal by
 * tag, orientation checks and click debouncing to the meeting fragments. uploadLogFiles and
 * uploadPCMLogFiles each replace any open confirmation dialog with a new one; confirming starts
 * MeetingLogManager.uploadLogFiles with the status listener they were given. The default listener
 * returned by getDefaultUploadStatusListener moves a loading dialog through the beforeUpload,
 * startUpload, uploadProcess and afterUpload stages and reports the outcome to the callback set
 * through addLogUploadStatusListener. onDestroy cancels any running upload and dismisses all three
 * dialogs this class holds.
 */
package cn.norvavio.yun.meetingsdk.common.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog.FitWidthDialog;
import app.dialog.ReuploadDialog;

import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.common.iInterface.CommonCallback;
import cn.norvavio.yun.meetingbase.common.iInterface.ResultNotifyCallback;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.dialog.common.LoadingCommonDialog;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.util.logmanager.MeetingLogManager;

import java.lang.reflect.Method;

public class CommonBaseFragment extends Fragment {

    private final static String TAG = "CommonBaseFragment";
    /**
     * Shared listener behind getDefaultUploadStatusListener. Each stage returns early once the
     * fragment is detached. The title is read in beforeUpload, so it reflects whichever upload
     * flow set dialogTitle last.
     */
    private final MeetingLogManager.UploadStatusListener uploadStatusListener = new MeetingLogManager.UploadStatusListener() {
        @Override
        public void beforeUpload() {
            if (isDetached()) {
                return;
            }
            // Closes any earlier loading dialog, so only one is on screen at a time.
            if (logLoadingDialog != null) {
                logLoadingDialog.dismiss();
            }
            // When the activity is destroyed no new dialog is built, and later stages act on
            // whatever dialog the field still holds.
            if (!AppUtil.isDestroy(getActivity())) {
                logLoadingDialog = new LoadingCommonDialog(getActivity());
                logLoadingDialog.setTitle(dialogTitle);
                logLoadingDialog.setProgressText("正在压缩收集文件...");
                logLoadingDialog.setPositiveText(null);
                logLoadingDialog.show();
            }
        }

        @Override
        public void startUpload() {
            if (isDetached()) {
                return;
            }
            if (logLoadingDialog != null) {
                logLoadingDialog.setProgressText("正在上报...");
                logLoadingDialog.setPositiveText("取消");
                // The cancel action is attached only once the upload has actually started, not
                // during compression.
                logLoadingDialog.setPositiveListener(this::onCancelUpload);
            }
        }

        // Stops the upload, closes the dialog and reports false with "cancel finished" to the
        // result callback.
        private void onCancelUpload(View v) {
            MeetingLogManager.cancelUpload();
            logLoadingDialog.dismiss();
            if (resultNotifyCallback != null) {
                resultNotifyCallback.result(false, "cancel finished");
            }
        }

        @Override
        public void uploadProcess(int percent) {
            if (isDetached()) {
                return;
            }
            if (logLoadingDialog != null) {
                // Example: at percent 40 the progress text reads the uploading message followed by
                // "40%".
                logLoadingDialog.setProgressText("正在上报..." + percent + "%");
            }
        }

        @Override
        public void afterUpload(boolean result) {
            if (isDetached()) {
                return;
            }
            // A dialog still showing gets the final text and is then dismissed. A toast with the
            // result is shown only when the dialog reports isConfirmed() as false.
            if (logLoadingDialog != null) {
                if (logLoadingDialog.isShowing()) {
                    logLoadingDialog.setProgressText(result ? "上报成功！" : "上报失败！");
                    logLoadingDialog.setPositiveText(result ? "确认" : "取消");
                    logLoadingDialog.dismiss();
                }
                if (!logLoadingDialog.isConfirmed()) {
                    ToastUtil.showCenterToast(result ? "上传成功！" : "上传失败！");
                }
            }
            // Reports the outcome with "normal finished" whether or not a dialog existed.
            if(resultNotifyCallback != null) {
                resultNotifyCallback.result(result, "normal finished");
            }
        }
    };
    private FitWidthDialog uploadLogSafeAlertDialog;
    private LoadingCommonDialog logLoadingDialog;
    private ReuploadDialog reUploadDialog;
    /**
     * Default title, overwritten by each upload flow before its dialog is shown.
     */
    private String dialogTitle = "日志上报";

    private ResultNotifyCallback<String> resultNotifyCallback;

    private void dismissUploadLogSafeDialog() {
        if (uploadLogSafeAlertDialog != null && uploadLogSafeAlertDialog.isShowing()) {
            uploadLogSafeAlertDialog.dismiss();
        }
    }

    /**
     * Returns null when the activity is destroyed. Type 101 uses the PCM upload strings and 102
     * the log upload strings; any other value leaves the title and message empty.
     */
    private FitWidthDialog createLogUploadSafeTipDialog(int mediaType) {
        if (AppUtil.isDestroy(getActivity())) {
            return null;
        }
        String title = "", message = "";
        switch (mediaType) {
            case 101:
                title = getActivity().getString(R.string.meetingsdk_upload_pcm);
                message = getActivity().getString(R.string.meetingsdk_upload_pcm_message);
                break;
            case 102:
                title = getActivity().getString(R.string.meetingsdk_upload_log);
                message = getActivity().getString(R.string.meetingsdk_upload_log_message);
                break;
        }

        String negativeText = getActivity().getString(R.string.meetingsdk_upload_no);
        String positiveText = getActivity().getString(R.string.meetingsdk_upload_yes);
        DialogParams dialogParams = new DialogParams<>()
                .setTitle(title)
                .setMessage(message)
                .setNegativeTxt(negativeText)
                .setNegativeColor(R.color.meetingbase_blue)
                .setPositiveTxt(positiveText)
                .setPositiveColor(android.R.color.black);

        FitWidthDialog dialog = new FitWidthDialog(getActivity(), dialogParams);

        return dialog;
    }

    /**
     * Returns without showing anything when the fragment is detached or the log switch is off. On
     * confirm, the upload runnable is handed to uploadRunnable instead of being run, so the caller
     * decides when and how the upload starts; with a null uploadRunnable, confirming does nothing.
     */
    public final void uploadPCMLogFiles(final MeetingLogManager.UploadStatusListener uploadStatusListener, final CommonCallback<Runnable> uploadRunnable) {
        if (isDetached()) {
            return;
        }
        if (!MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp()).isLogSwitch()) {
            return;
        }
        dialogTitle = "问题音频上报";
        // Built here but only started through the confirm button.
        Runnable runnable = () -> MeetingLogManager.getInstance().uploadLogFiles(uploadStatusListener);
        dismissUploadLogSafeDialog();
        uploadLogSafeAlertDialog = createLogUploadSafeTipDialog(101);
        if (uploadLogSafeAlertDialog != null) {
            // Declining reports false to the result callback without starting any upload.
            uploadLogSafeAlertDialog.setNoOnclickListener(() -> {
                Log.d(TAG, "LogUploadSafeTipDialog canceled");
                if (resultNotifyCallback != null) {
                    resultNotifyCallback.result(false, "LogUploadSafeTipDialog canceled");
                }
            });
            uploadLogSafeAlertDialog.setYesOnclickListener(v -> {
                if (uploadRunnable != null)
                    uploadRunnable.run(runnable);
            }).show();
        }
    }

    /**
     * Same checks and dialog as uploadPCMLogFiles, but confirming starts the upload at once with
     * the given listener.
     */
    public final void uploadLogFiles(final MeetingLogManager.UploadStatusListener uploadStatusListener) {
        if (isDetached()) {
            return;
        }
        if (!MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp()).isLogSwitch()) {
            return;
        }
        dialogTitle = "日志上报";
        Runnable runnable = () -> MeetingLogManager.getInstance().uploadLogFiles(uploadStatusListener);
        dismissUploadLogSafeDialog();
        uploadLogSafeAlertDialog = createLogUploadSafeTipDialog(102);
        if (uploadLogSafeAlertDialog != null) {
            uploadLogSafeAlertDialog.setNoOnclickListener(() -> {
                Log.d(TAG, "LogUploadSafeTipDialog canceled");
                if (resultNotifyCallback != null) {
                    resultNotifyCallback.result(false, "LogUploadSafeTipDialog canceled");
                }
            });
            uploadLogSafeAlertDialog.setYesOnclickListener(v -> runnable.run()).show();
        }
    }

    /**
     * Removes the back-stack entries up to and including the one named fragmentTag, but only if a
     * fragment with that same tag is currently found. The string is used both as the fragment tag
     * and as the back-stack entry name.
     */
    public void closeSelf(String fragmentTag) {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment anotherClientFm = fm.findFragmentByTag(fragmentTag);
            if (anotherClientFm != null) {
                fixBug();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and above the pop is skipped while state is saved. Below that
                        // it is always attempted, and any throwable is logged.
                        if (!fm.isStateSaved()) {
                            fm.popBackStackImmediate(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    } else {
                        fm.popBackStackImmediate(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Looks up the manager's public noteStateNotSaved method through reflection and invokes it
     * before closeSelf pops; any lookup or invoke failure is printed and otherwise ignored.
     */
    private void fixBug() {
        try {
            if (getActivity() == null) {
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            Method noteStateNotSavedMethod = fragmentManager.getClass().getMethod("noteStateNotSaved");
            // Reflection 反射：找到 noteStateNotSaved 方法
            noteStateNotSavedMethod.setAccessible(true);
            // 允许操作 非 public 方法
            noteStateNotSavedMethod.invoke(fragmentManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the fragment is not added, because getString needs an attached
     * context.
     */
    public String getStringByRsId(int resId) {
        if (!this.isAdded()) {
            return "";
        }

        return this.getString(resId);
    }

    public String getStringByRsId(int resId, Object... formatArgs) {
        if (!this.isAdded()) {
            return "";
        }

        return this.getString(resId, formatArgs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MeetingLogManager.cancelUpload();
        if (logLoadingDialog != null && logLoadingDialog.isShowing()) {
            logLoadingDialog.dismiss();
        }

        if (reUploadDialog != null && reUploadDialog.isShowing()) {
            reUploadDialog.dismiss();
        }

        dismissUploadLogSafeDialog();
    }

    /**
     * FragmentManager  兼容性包装
     */
    public FragmentManager getChildFragmentManagerWrap() {
        FragmentManager manager = null;
        try {
            manager = getChildFragmentManager();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getChildFragmentManagerWrap have exception");
        }
        return manager;
    }

    /**
     * Shared by both isFastClick overloads, so a click accepted by one also resets the window for
     * the other.
     */
    private long lastClickTime = 0;

    /**
     * 判断是否是快速点击
     *
     * @return false不是快速点击，true是快速点击
     */
    public synchronized boolean isFastClick() {
        // Example: the last accepted click was at 1000 ms and this one is at 1200, a 200 ms gap,
        // so it returns true and leaves lastClickTime at 1000; a click at 1300 returns false and
        // moves lastClickTime to 1300.
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= 300) {
            lastClickTime = curClickTime;
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否是快速点击
     *
     * @return false不是快速点击，true是快速点击
     */
    public synchronized boolean isFastClick(long interval) {
        long curClickTime = System.currentTimeMillis();
        // Same rule as isFastClick() with a caller-chosen window in milliseconds; a window of 0
        // never reports a fast click.
        if ((curClickTime - lastClickTime) >= interval) {
            lastClickTime = curClickTime;
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否是竖屏
     */
    public boolean isPortrait() {
        // Defaults to portrait when the fragment is not added, the configuration is unavailable,
        // or the orientation is undefined.
        if (!isAdded()) {
            return true;
        }
        if (getResources() == null || getResources().getConfiguration() == null) {
            return true;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return true;
    }

    public boolean judgeCurrentScreenLand() {
        try {
            // Reports landscape only when the configuration says so; any exception, such as a
            // detached fragment, yields false.
            if (getResources() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void runOnUiThread(Runnable r) {
        // Skips the work when the activity is destroyed; the activity runs the runnable
        // immediately if already on the UI thread, and posts it otherwise.
        if(AppUtil.isDestroy(getActivity())){
            return;
        }

        if(r != null) {
            getActivity().runOnUiThread(r);
        }
    }

    public MeetingLogManager.UploadStatusListener getDefaultUploadStatusListener() {
        return uploadStatusListener;
    }

    public void addLogUploadStatusListener(ResultNotifyCallback<String> callback) {
        this.resultNotifyCallback = callback;
    }

    /**
     * Replaces any open retry dialog. Its confirm button restarts the normal log upload flow with
     * the default listener, which shows the confirmation dialog again.
     */
    public void showReUploadFileDialog() {
        if (reUploadDialog != null && reUploadDialog.isShowing()) {
            reUploadDialog.dismiss();
        }
        if (getActivity() == null) {
            return;
        }
        reUploadDialog = new ReuploadDialog(getActivity(), "上传出错，日志未完成上传");
        reUploadDialog.setYesOnclickListener(v -> uploadLogFiles(uploadStatusListener))
                .setNoOnclickListener(() -> LogUtil.i(TAG, "onNoClick"));
        reUploadDialog.show();
    }

    public void showDebugToast(String content) {
        MeetingBusinessUtil.showDebugToast(getActivity(), content);
    }

    /**
     * Searches the activity's fragment manager, not the child manager; returns null when there is
     * no activity, no match, or an exception.
     */
    public Fragment getFragment(String tag) {
        try {
            if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    return fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }


    /**
     * Resource-id toasts go through ToastUtil, while the text and length variants go through
     * MeetingBusinessUtil with the current activity.
     */
    public void showToast(int resId) {
        ToastUtil.showCenterToast(resId);
    }

    public void showToast(String content) {
        MeetingBusinessUtil.showSingletonCenterToast(getActivity(), content);
    }

    public void showToast(int resId, int length) {
        MeetingBusinessUtil.showSingletonCenterToast(getActivity(), resId, length);
    }
}
