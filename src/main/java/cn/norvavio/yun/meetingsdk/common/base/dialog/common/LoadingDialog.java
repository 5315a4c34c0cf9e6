/*
 * Transparent, undimmed, non-cancellable loading indicator that can close in three ways: a
 * matching CloseDialog event from EventBus, an optional timeout started by show(), or a direct
 * dismiss. It registers with EventBus while building its view, and it unregisters and drops
 * pending timeouts when detached from the window. updateView replaces the spinner with the success
 * or failure state of a log upload.
 */
package cn.norvavio.yun.meetingsdk.common.base.dialog.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.eventbus.CloseDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadingDialog extends Dialog {
    private static final String TAG = "LoadingDialog";
    public TextView tvLoading;
    public ProgressBar pbLoading;
    //处理超时自动消失
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Compared with CloseDialog.fromTag using TextUtils.equals, so a null tag matches only an
     * event whose tag is also null.
     */
    private String fromTag = "";
    /**
     * Delay in milliseconds passed to postDelayed; -1 or any other non-positive value disables the
     * timeout.
     */
    private long maxLoadingTime = -1;
    private String overTimeTip = null;

    /**
     * Delivered on the main thread. An event carrying another tag, or one that arrives while the
     * dialog is hidden, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClose(CloseDialog closeDialog) {
        if (closeDialog != null && TextUtils.equals(closeDialog.fromTag, fromTag)) {
            if (this.isShowing()) {
                LogUtil.d(TAG, "handleClose() " + closeDialog.fromTag);

                dismiss();
            }
        }
    }



    public LoadingDialog(Context context) {
        super(context);
        initView();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    /**
     * Called from every constructor, so registration with EventBus happens as part of
     * construction.
     */
    public void initView() {
        if (getContext() == null) {
            return;
        }
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.meetingbase_dialog_loading_content, null);
        LinearLayout dialogLoadingView = contentView.findViewById(R.id.dialog_loading_view);
        tvLoading = contentView.findViewById(R.id.tipTextView);
        pbLoading = contentView.findViewById(R.id.help_center_loading_prgbar);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(dialogLoadingView, new LinearLayout.LayoutParams(-1, -1));
        Window win = this.getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setGravity(Gravity.CENTER);
            win.setAttributes(params);
            //设置window背景透明
            win.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.dimAmount = 0f;
            win.setAttributes(lp);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This is the counterpart of the register call in initView.
        EventBus.getDefault().unregister(this);

        if (mHandler != null) {
            // Clearing all callbacks drops a pending timeout, so it can no longer dismiss the
            // dialog or show a toast after the window is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public void setLoadingTxt(String text) {
        if (tvLoading != null && text != null) {
            tvLoading.setText(text);
        }
    }

    /**
     * Must be called before show(), because the timer is read and scheduled only there. For
     * example, 10000 with a tip closes the dialog and shows the tip as a centered toast 10 s after
     * show.
     */
    public void setOverTimeConfig(long maxLoadingTime, String overTimeTip) {
        this.maxLoadingTime = maxLoadingTime;
        this.overTimeTip = overTimeTip;
    }

    @Override
    public void show() {
        super.show();
        if(null != mHandler && maxLoadingTime > 0) {
            mHandler.postDelayed(() -> {
                // The isShowing guard skips dismiss when the dialog is already closed. The toast
                // depends only on overTimeTip being non-null.
                if (isShowing()) {
                    dismiss();
                }
                if(null != overTimeTip) {
                    ToastUtil.showCenterToast(overTimeTip);
                }

            }, maxLoadingTime);
        }
    }


    /**
     * Same as the two-argument form with a null message.
     */
    public void updateView(boolean result) {
        updateView(result, null);
    }

    public void updateView(boolean result, String message) {
        if (tvLoading != null && pbLoading != null) {
            tvLoading.setText(result ? "日志上传成功" : "日志上传失败");
            // The indeterminate drawable is removed in both cases. Only success sets an image as
            // the background, so a failure leaves just the text.
            pbLoading.setIndeterminateDrawable(null);
            if (result) {
                pbLoading.setBackgroundResource(R.drawable.meetingsdk_success);
            }
        }
    }
}
