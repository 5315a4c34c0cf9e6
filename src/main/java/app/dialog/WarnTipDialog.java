/*
 * Shows a non-cancelable warning dialog with an optional title, warning text and message. On first
 * use its positive button stays disabled during a countdown, and a "never show" choice is stored
 * for each user. Flags are kept in shared preferences under the local user id + prefix + suffix.
 * createView reads the first-show flag and then clears it. startCountdown reads the first-click
 * flag that onClick sets. The static isNeverShow lets callers check the stored choice before
 * building the dialog.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.common.base.dialog.base.BaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.SharedPrefsUtils;
import cn.norvavio.yun.meetingbase.util.SystemUiUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

public class WarnTipDialog extends CommonBaseDialog<Boolean> implements View.OnClickListener {

    public String title;
    public String message;
    public TextView titleView;
    public TextView messageView;
    public String warnText;
    public View.OnClickListener positiveListener;
    public String positiveText = "我知道了";
    public TextView positiveView;
    public TextView warnView;
    public CheckBox checkBox;

    /**
     * Part of every preference key, so dialogs with different prefixes keep separate flags. A null
     * prefix becomes the text "null" inside the keys.
     */
    public String prefix; //本次使用该值代表的含义
    /**
     * The countdown runnable decrements this value, so it is not reset if the view is created
     * again.
     */
    public int countdown = 4;//默认倒计时时长4秒

    public final DialogParams<Boolean> params = new DialogParams<Boolean>().setIsCustomLayout(true);

    public WarnTipDialog(Context context, String title, String warnText, String message, String prefix) {
        super(context);
        this.title = title;
        this.warnText = warnText;
        this.message = message;
        this.prefix = prefix;
        params.setLayoutOpinion(new BaseDialog.LayoutOpinion(Gravity.CENTER, getFitWidth(context, 0), LayoutParams.WRAP_CONTENT, false));
        setDialogParams(params);

        // Back presses and touches outside the dialog cannot cancel it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createView(Context context, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.meetingsdk_warn_tip_layout, null);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        warnView = view.findViewById(R.id.tv_warn_tip);
        // Defaults to true, so the first view for this user and prefix hides the checkbox. The
        // flag is then set to false, so later views show the checkbox.
        boolean isFirstShow = readFlag("IS_FIRST_SHOW", true);
        checkBox = view.findViewById(R.id.check_item);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes NEVER_SHOW at once, so unchecking the box undoes the choice
                // even before the dialog closes.
                saveFlag("NEVER_SHOW", isChecked);
            }
        });

        checkBox.setVisibility(isFirstShow ? View.GONE : View.VISIBLE);
        saveFlag("IS_FIRST_SHOW", false);

        positiveView = view.findViewById(R.id.positiveTextView);
        positiveView.setOnClickListener(this);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(warnText)) {
            warnView.setText(warnText);
            warnView.setVisibility(View.VISIBLE);
        } else {
            warnView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (positiveView != null) {
            startCountdown();
        }
        return view;
    }



    /**
     * 保存标识
     * @param suffix 键值后面的后缀
     */
    public final boolean saveFlag(String suffix, boolean value){
        // The key joins the local user id, the prefix and the suffix with no separator.
        return SharedPrefsUtils.setBooleanPreference(AppUtil.getApp(), MeetingSDKApp.getInstance().getLocalUserId() + prefix + suffix, value);
    }

    /**
     * @param isNeverShow 本次开始不再显示吧
     * @desc 是否不再显示
     */
    public static boolean isNeverShow(String prefix, boolean isNeverShow) {
        // True when the caller's flag is true; otherwise the stored NEVER_SHOW for this user and
        // prefix, which defaults to false. The key is built the same way saveFlag builds it.
        return isNeverShow || SharedPrefsUtils.getBooleanPreference(AppUtil.getApp(), MeetingSDKApp.getInstance().getLocalUserId() + prefix + "NEVER_SHOW", false);
    }

    /**
     * @desc 读取标识
     */
    public final boolean readFlag(String suffix, boolean defaultFlag) {
        return SharedPrefsUtils.getBooleanPreference(AppUtil.getApp(), MeetingSDKApp.getInstance().getLocalUserId() + prefix + suffix, defaultFlag);
    }

    /**
     * 开始倒计时，
     */
    public final void startCountdown() {

        // With a null prefix the click flag is never read, so the countdown always runs.
        boolean clickedBefore = false;

        if (prefix != null) {
            clickedBefore = readFlag("IS_FIRST_CLICK", false);
        }

        if (positiveView == null) {
            return;
        }

        if (clickedBefore) {
            updateButton(0);
        }else {
            // Each run shows countdown and then posts itself again after 1 s while the value stays
            // at zero or above. With the default of 4, the button shows 4, 3, 2 and 1, then 0
            // enables it. If the dialog is not showing when the runnable runs, the chain stops.
            positiveView.post(new Runnable() {
                @Override
                public void run() {
                    if (positiveView != null && isShowing()) {
                        updateButton(countdown);
                        countdown--;
                        if (countdown >= 0) {
                            positiveView.postDelayed(this, 1000);
                        }
                    }
                }
            });
        }

    }

    /**
     * 更新positive按钮的状态
     */
    public final void updateButton(int seconds) {
        if (positiveView == null) {
            return;
        }
        // Zero or below enables the button with its plain text on blue. Otherwise the button is
        // disabled and gray, and the seconds are appended in full-width parentheses, e.g. 3 gives
        // the text plus （3秒）.
        if (seconds <= 0) {
            positiveView.setEnabled(true);
            positiveView.setText(positiveText);
            positiveView.setTextColor(getContext().getResources().getColor(android.R.color.white));
            positiveView.setBackgroundResource(R.drawable.meetingsdk_shape_round_btn_blue);
        } else {
            positiveView.setEnabled(false);
            String string = positiveText + "（" + seconds + "秒" + "）";
            positiveView.setText(string);
            positiveView.setTextColor(getContext().getResources().getColor(R.color.meetingsdk_detail_gray));
            positiveView.setBackgroundResource(R.drawable.meetingsdk_shape_round_btn_grey);
        }
    }


    /**
     * 最大宽度  空间最多等，比例为0.83，最大311dp
     */
    public final int getFitWidth(Context context, int width) {
        int screenWidth = SystemUiUtil.getScreenWidth(context);
        int maxWidth = Dp2Px.convert(context, 311);
        int fitWidth = (int) Math.min(screenWidth * 0.83, maxWidth);
        if (width == -1) {
            return fitWidth;
        } else if (width > 0) {
            return Math.min(width, fitWidth);
        } else {
            return fitWidth;
        }
    }

    @Override
    public Boolean getResult() {
        return null;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.positiveTextView) {
            if (positiveListener != null) {
                positiveListener.onClick(view);
            }
            // The listener runs first, then the click is recorded so that later dialogs with this
            // prefix skip the countdown, then the dialog is dismissed.
            if (prefix != null) {
                saveFlag("IS_FIRST_CLICK", true);
            }
            dismiss();
        }
    }

    public WarnTipDialog setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }



}
