package cn.norvavio.yun.meetingbase.common.base;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment shown as a centred card, 80% of the screen each way (the pad layout).
 */
public class MeetingPadDialogFragment extends CommonDialogFragment {
    protected String meetingUrl;
    protected boolean mIsShowNativeTitle;
    protected boolean mIsShowNativeTitleShadow;
    protected String mDefaultNativeTitle;

    /**
     * The top bar's back button leaves the dialog.
     */
    public void onTopBackBtnClick() {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (metrics.widthPixels * 0.8f);
        lp.height = (int) (metrics.heightPixels * 0.8f);
        window.setAttributes(lp);
    }
}
