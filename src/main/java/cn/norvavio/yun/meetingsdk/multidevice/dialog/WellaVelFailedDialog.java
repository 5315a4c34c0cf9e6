/*
 * Dialog that places the local user's name and avatar beside the PC side's name and avatar, built
 * from a Builder that newInstance attaches to the fragment. onCreateView looks up the views, wires
 * the cancel and re-login buttons to onClick, then fills the views through initView. Cancel only
 * dismisses; re-login dismisses and then asks MeetingSDKApp to log out.
 */
package cn.norvavio.yun.meetingsdk.multidevice.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment;
import cn.norvavio.yun.meetingbase.widget.roundedimageview.RoundedImageView;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

/**
 * PC扫码失败弹窗
 *
 */
public class WellaVelFailedDialog extends CommonDialogFragment implements View.OnClickListener {
    /**
     * Set only by newInstance (directly or via Builder.build); when null, initView returns early
     * and the views keep their inflated content.
     */
    public Builder params;

    /**
     * 本人头像
     */
    public RoundedImageView localAvatar;
    /**
     * 本人头像文字
     */
    public TextView localName;
    /**
     * pc头像
     */
    public RoundedImageView pcAvatar;
    /**
     * pc头像文字
     */
    public TextView pcName;

    /**
     * 取消按钮
     */
    public TextView cancelButton;

    /**
     * 重新登录按钮
     */
    public TextView reloginButton;

    /**
     * Runs from onCreateView once all four views are found; names go straight into the text views
     * and both URLs go to the meeting image loader, all read through Builder's static getters.
     */
    public final void initView() {
        if (params == null) {
            return;
        }
        localName.setText(Builder.getLocalName(params));
        pcName.setText(Builder.getPcName(params));
        ImageLoaders.MeetingImageLoader.loadImage(Builder.getLocalAvatarUrl(params), localAvatar, -1);
        ImageLoaders.MeetingImageLoader.loadImage(Builder.getPcAvatarUrl(params), pcAvatar, -1);
    }

    @Override
    public void onClick(View v) {
        // Re-login requests the dismissal before the logout, so the dialog is already closing when
        // the logout call runs.
        if (v.getId() == R.id.tv_cancel) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tv_relogin) {
            dismissAllowingStateLoss();
            MeetingSDKApp.getInstance().requestLogout();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both buttons share this fragment as their click listener, so onClick tells them apart by
        // view id.
        View root = inflater.inflate(R.layout.meetingsdk_dialog_pc_scan_failed, container, false);
        localAvatar = root.findViewById(R.id.iv_avatar_local);
        localName = root.findViewById(R.id.tv_user_name_local);
        pcAvatar = root.findViewById(R.id.iv_avatar_pc);
        pcName = root.findViewById(R.id.tv_user_name_pc);
        cancelButton = root.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        reloginButton = root.findViewById(R.id.tv_relogin);
        reloginButton.setOnClickListener(this);
        initView();
        return root;
    }

    /**
     * Keeps the builder by reference, so setter calls made on it afterwards still change what is
     * shown, provided they happen before onCreateView.
     */
    public static WellaVelFailedDialog newInstance(Builder params) {
        WellaVelFailedDialog dialog = new WellaVelFailedDialog();
        dialog.params = params;
        return dialog;
    }

    /**
     * Each setter returns the same builder so calls chain, and build hands this builder to
     * newInstance; fields never set stay null and reach setText and the image loader as null.
     */
    public static class Builder {
        public String localAvatarUrl;
        public String localName;
        public String pcAvatarUrl;
        public String pcName;

        public Builder setLocalAvatarUrl(String url) {
            this.localAvatarUrl = url;
            return this;
        }

        public Builder setLocalName(String name) {
            this.localName = name;
            return this;
        }

        public Builder setPcAvatarUrl(String url) {
            this.pcAvatarUrl = url;
            return this;
        }

        public Builder setPcName(String pcName) {
            this.pcName = pcName;
            return this;
        }

        public WellaVelFailedDialog build() {
            return WellaVelFailedDialog.newInstance(this);
        }

        /**
         * These static accessors take the builder as an argument and do not check it for null;
         * initView calls them only after its own null check.
         */
        public static String getLocalName(Builder builder) {
            return builder.localName;
        }

        public static String getPcName(Builder builder) {
            return builder.pcName;
        }

        public static String getLocalAvatarUrl(Builder builder) {
            return builder.localAvatarUrl;
        }

        public static String getPcAvatarUrl(Builder builder) {
            return builder.pcAvatarUrl;
        }
    }

}
