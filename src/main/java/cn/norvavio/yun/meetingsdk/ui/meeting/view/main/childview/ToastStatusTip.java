/*
 * Drives a single status bar that shows one tip at a time: network trouble, linked-device notices
 * or a remaining-time warning. tipType is the shared state. Each show method claims the bar only
 * if its kind is not below the current one, records the kind at once, and posts the rendering to
 * the bar's view queue. Dismissal resets tipType to UN_INIT, informs the listener and slides the
 * bar away. initViews has to run first, since the show and dismiss paths render nothing while
 * llNetStatus is null.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.AnimUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastStatusTip implements ViewLifeCycle {

    /**
     * These views are bound by initViews and stay null until then, or when the id is absent from
     * parentView.
     */
    public LinearLayout llNetStatus;
    public TextView tvTip;
    public TextView tvClose;
    public ImageView ivHeadIcon;
    public ImageView ivClose;
    public TextView tvPre;
    public TextView tvSuffix;
    public View parentView;



    private static final String TAG = "ToastStatusTip";

    // 提示类型
    public static final int UN_INIT = 0;
    /**
     * The numeric order is the priority: a tip with a higher value can replace a lower one, never
     * the reverse, until a dismissal resets to UN_INIT.
     */
    public static final int AGORA_NET_BAD = 1;
    public static final int AGORA_CHANNEL_RECONNECTING = 2;
    public static final int WSS_RECONNECTING = 3;
    public static final int OFFLINE_LINK_DEVICE = 4;
    public static final int TIME_DURATION_COUNT = 5;

    /**
     * A source-only marker for parameters that take the kinds above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TipType {
    }

    /**
     * The kind currently owning the bar, or UN_INIT when the bar is free.
     */
    public int tipType;
    private DismissListener dismissListener;


    public interface DismissListener{
        void dismiss(int tipType);
    }



    public ToastStatusTip(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void initViews() {
        if (parentView == null) {
            return;
        }
        llNetStatus = parentView.findViewById(R.id.ll_meeting_net_status);
        tvTip = parentView.findViewById(R.id.meeting_fixed_tips_message);
        ivHeadIcon = parentView.findViewById(R.id.iv_alert);
        ivClose = parentView.findViewById(R.id.iv_close);
        tvPre = parentView.findViewById(R.id.tv_pre_txt);
        tvSuffix = parentView.findViewById(R.id.tv_suffix_txt);
        tvClose = parentView.findViewById(R.id.tv_close);
        if (ivClose != null) {
            // The close icon dismisses whatever tip is showing, whatever its kind.
            ivClose.setOnClickListener(v -> {
                _dismissNetStatusInner();
            });
        }
    }


    /**
     * 剩余时间的告警展示
     */
    public synchronized void showLeftTimeWarn(String tips, boolean showCloseIcon) {
        // This always wins unless tipType has been set above TIME_DURATION_COUNT, the highest
        // kind. Calling it again refreshes the text in place.
        if (tipType <= TIME_DURATION_COUNT) {
            tipType = TIME_DURATION_COUNT;
        } else {
            return;
        }

        if (llNetStatus != null) {

            // tipType is already claimed at this point, even if the post later finds no bar. The
            // null check inside covers llNetStatus being cleared before the runnable runs.
            llNetStatus.post(() -> {
                if (llNetStatus == null) {
                    return;
                }

                // showCloseIcon decides whether the tip can be closed. The prefix and suffix wrap the
                // remaining-time text.
                ToastParams params = new ToastParams()
                        .setBackground(R.drawable.meetingsdk_time_count_bg)
                        .setCloseIconVisible(showCloseIcon)
                        .setContentTextColor(R.color.meetingsdk_over_meeting_red)
                        .setWarnDrawable(R.drawable.meetingsdk_icon_toast_warn)
                        .setPreText("会议时长")
                        .setSuffixText("，请尽快结束会议")
                        .setContentText(tips);
                updateView(params);
                // The slide-in runs only when the bar is not already on screen, so a replacing tip
                // just swaps its content.
                if (!llNetStatus.isShown()) {
                    AnimUtil.downToShow(llNetStatus);
                    LogUtil.i(TAG, "showLeftTimeWarn --> type:" + TIME_DURATION_COUNT);

                }
            });
        }
    }

    public synchronized void showNetStatus(int type) {
        LogUtil.i(TAG, "_showNetStatus" + type);

        // The comparison is strict. For example, repeating AGORA_NET_BAD (1) while it is showing
        // changes nothing, while WSS_RECONNECTING (3) replaces 1.
        if (tipType < type) {
            tipType = type;
        } else {
            return;
        }

        if (llNetStatus != null) {

            llNetStatus.post(() -> {
                if (llNetStatus == null) {
                    return;
                }

                ToastParams params = new ToastParams()
                        .setBackground(R.drawable.meetingsdk_shape_round_white_3)
                        .setCloseIconVisible(false)
                        .setContentTextColor(R.color.meetingsdk_dialog_text_red)
                        .setWarnDrawable(R.drawable.meetingsdk_ic_index_warning_network)
                        .setContentText(getWarnTip(llNetStatus.getContext(), type));
                updateView(params);
                if (!llNetStatus.isShown()) {
                    AnimUtil.downToShow(llNetStatus);
                    LogUtil.i(TAG, "showNetStatus --> type:" + type);

                }
            });
        }
    }

    public synchronized void showOfflineLinkedDevices(int type, int icon, final String tips, String closeStr, View.OnClickListener onClickListener) {
        // Unlike the network tips, an equal kind replaces the current one, so a new notice of the
        // same type updates the icon, text, close label and handler.
        if (tipType <= type) {
            tipType = type;
        } else {
            return;
        }

        if (llNetStatus != null) {

            llNetStatus.post(() -> {
                if (llNetStatus == null) {
                    return;
                }

                ToastParams params = new ToastParams()
                        .setBackground(R.drawable.meetingsdk_shape_round_white_3)
                        .setCloseText(closeStr)
                        .setCloseIconVisible(false)
                        .setContentTextColor(R.color.meetingsdk_toast_time_count_txt_color)
                        .setWarnDrawable(icon)
                        .setContentText(tips);
                updateView(params);
                // The handler is bound after updateView has shown or hidden tvClose based on
                // closeStr. A null closeStr hides it, but the listener is still set.
                if (tvClose != null) {
                    tvClose.setOnClickListener(onClickListener);
                }
                if (!llNetStatus.isShown()) {
                    AnimUtil.downToShow(llNetStatus);
                    LogUtil.i(TAG, "showOfflineLinkedDevices --> type:" + type + "; tips:" + tips);

                }
            });
        }
    }

    public void updateContentText(int tipType, final String text, final boolean showCloseIcon) {

        // The text is changed only while the given kind still owns the bar. The prefix, suffix,
        // colours and bar visibility are left as they are.
        if (this.tipType != tipType) {
            return;
        }

        ThreadManager.getInstance().runOnUi(() -> {
            setTextView(tvTip, text);
            if (ivClose != null) {
                ivClose.setVisibility(showCloseIcon ? View.VISIBLE : View.GONE);
            }
        });
    }


    public synchronized void forceDismissWarnTips() {
        _dismissNetStatusInner();
    }

    public synchronized void dismissWarnTips(@TipType int tipType) {
        // Ignored when another kind has since taken the bar, so an older source cannot hide a
        // newer tip.
        if (tipType == this.tipType) {
            _dismissNetStatusInner();
        }
    }

    private synchronized void _dismissNetStatusInner() {
        LogUtil.i(TAG, "_dismissNetStatusInner");
        // The kind is reset first, even when the bar is missing or already gone, so any later show
        // can take over. The listener receives the kind that was shown, and it is called only
        // while the bar is not GONE.
        int dismissedType = tipType;
        tipType = UN_INIT;

        if (llNetStatus == null || llNetStatus.getVisibility() == View.GONE) {
            return;
        }
        if (dismissListener != null) {
            dismissListener.dismiss(dismissedType);
        }

        if (llNetStatus != null) {
            llNetStatus.post(() -> {
                if (llNetStatus == null) {
                    return;
                }

                // Visibility is checked again because it may change between posting and running.
                if (llNetStatus.getVisibility() != View.GONE) {
                    AnimUtil.upToHide(llNetStatus);
                    LogUtil.i(TAG, "hideNetStatus");
                }
            });
        }
    }

    private String getWarnTip(Context context, @TipType int type) {
        // Only kinds 1 to 3 have text, and kinds 2 and 3 share the same reconnect string. Any
        // other kind yields an empty string, which hides tvTip.
        if (context == null || type <= UN_INIT) {
            return "";
        }

        if (type == ToastStatusTip.AGORA_NET_BAD) {
            return context.getResources().getString(R.string.meetingsdk_agora_net_bad);
        } else if (type == ToastStatusTip.AGORA_CHANNEL_RECONNECTING) {
            return context.getResources().getString(R.string.meetingsdk_wss_reconnect);
        } else if (type == ToastStatusTip.WSS_RECONNECTING) {
            return context.getResources().getString(R.string.meetingsdk_wss_reconnect);
        }

        return "";
    }


    private void setTextView(TextView textView, String text) {
        // Null or empty text hides the view instead of leaving a blank line.
        if (textView != null) {
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            textView.setText(text);
        }
    }


    /**
     * offset is in dp and becomes the top margin, with left, right and bottom set to 0. It is
     * posted to the bar's queue, and any exception is printed and ignored.
     */
    public void adjustPosition(final int offset) {
        if (llNetStatus == null) {
            return;
        }

        llNetStatus.post(() -> {
            if (llNetStatus != null) {
                try {
                    ViewGroup.LayoutParams layoutParams = llNetStatus.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, Dp2Px.convert(parentView.getContext(), offset), 0, 0);
                    }
                    llNetStatus.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateView(ToastParams params) {

        // Every field is applied on each call, so values left unset in ToastParams reset the
        // views: a null closeText, preText or suffixText hides that label. The colour resource is
        // resolved before any view is changed.
        if (params == null || llNetStatus == null) {
            return;
        }

        int contentTextColor = llNetStatus.getResources().getColor(params.contentTextColor);

        llNetStatus.setBackgroundResource(params.background);

        if (ivClose != null) {
            ivClose.setVisibility(params.closeIconVisible ? View.VISIBLE : View.GONE);
        }

        if (ivHeadIcon != null) {
            ivHeadIcon.setImageResource(params.warnDrawable);
        }

        if (tvClose != null) {
            if (params.closeText != null) {
                tvClose.setVisibility(View.VISIBLE);
                tvClose.setText(params.closeText);
            } else {
                tvClose.setVisibility(View.GONE);
            }

        }

        setTextView(tvTip, params.contentText);
        setTextView(tvPre, params.preText);
        setTextView(tvSuffix, params.suffixText);
        if (tvTip != null) {
            tvTip.setTextColor(contentTextColor);
        }
    }


    @Override
    public boolean handleBack() {
        // Back presses are never consumed.
        return false;
    }

    @Override
    public void destroy() {
        // Destroying hides any tip and notifies the listener the same way a normal dismissal does,
        // as long as the bar is not GONE.
        _dismissNetStatusInner();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Describes one appearance of the bar: resource ids for the background, colour and icon, and
     * plain strings for the texts. Each setter returns this so calls can chain.
     */
    public static class ToastParams {

        private int background;
        private boolean closeIconVisible;
        private String contentText;
        private int contentTextColor;
        private int warnDrawable;
        private String preText;
        private String suffixText;
        private String closeText;

        public ToastParams(){

        }

        public ToastParams setBackground(int background) {
            this.background = background;
            return this;
        }

        public ToastParams setCloseIconVisible(boolean closeIconVisible) {
            this.closeIconVisible = closeIconVisible;
            return this;
        }

        public ToastParams setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public ToastParams setContentTextColor(int contentTextColor) {
            this.contentTextColor = contentTextColor;
            return this;
        }

        public ToastParams setWarnDrawable(int warnDrawable) {
            this.warnDrawable = warnDrawable;
            return this;
        }

        public ToastParams setPreText(String preText) {
            this.preText = preText;
            return this;
        }

        public ToastParams setSuffixText(String suffixText) {
            this.suffixText = suffixText;
            return this;
        }

        public ToastParams setCloseText(String closeText) {
            this.closeText = closeText;
            return this;
        }
    }
}
