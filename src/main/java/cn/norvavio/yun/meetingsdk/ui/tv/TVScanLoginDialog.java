/*
 * Shows a confirm dialog for a meeting room and, on confirmation, sends a login config for that
 * room's TV code to the server. The login button builds a MeetingRoomConfig from the room info
 * given to the constructor and from the auto-login checkbox, then serializes it with Gson and
 * sends it. The callback either shows a failure toast or opens the link-success guide, and both
 * paths close the dialog. Back and cancel just close it.
 */
package cn.norvavio.yun.meetingsdk.ui.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.bean.CommonResult;
import cn.norvavio.yun.meetingbase.common.base.MeetingPadDialogFragment;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.meeting.MeetingRoomConfig;
import cn.norvavio.yun.meetingsdk.bean.meeting.MeetingRoomInfo;
import cn.norvavio.yun.meetingsdk.multidevice.scan.TVScanEventHandler;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.tvlink.ui.TvLinkSuccessGuideDialog;

import com.google.gson.Gson;

public class TVScanLoginDialog extends MeetingPadDialogFragment {

    public static final String TAG = "TVScanLoginDialog";
    private ImageView mBackIv;
    private CheckBox mAutoLoginCB;
    private Button mLoginBt;
    private Button mCancelBt;

    private View mRootView;
    private MeetingRoomInfo mMeetingRoomInfo;

    /**
     * Leaves the room info null, so the login button then only logs and returns.
     */
    public TVScanLoginDialog(){
    }

    public TVScanLoginDialog(MeetingRoomInfo meetingRoomInfo){
        this.mMeetingRoomInfo = meetingRoomInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied. initView
        // must run after this line because it looks up views in mRootView.
        mRootView = inflater.inflate(R.layout.meetingsdk_dialog_tv_login, null,false);
        initView();
        return mRootView;
    }

    private void initView(){
        if(mRootView == null){
            return;
        }
        mBackIv = mRootView.findViewById(R.id.iv_back);
        // dismissAllowingStateLoss closes the dialog even after the host's state has been saved,
        // where dismiss would throw.
        mBackIv.setOnClickListener((v)-> dismissAllowingStateLoss());
        mAutoLoginCB = mRootView.findViewById(R.id.cb_auto_login);
        mLoginBt = mRootView.findViewById(R.id.bt_login);
        mLoginBt.setOnClickListener((v)-> handleLogin());
        mCancelBt = mRootView.findViewById(R.id.bt_cancel);
        mCancelBt.setOnClickListener((v)-> dismissAllowingStateLoss());
    }

    private void handleLogin(){
        LogUtil.d(TAG,"handleLogin() called");
        if(mMeetingRoomInfo == null){
            LogUtil.d(TAG,"handleLogin() mMeetingRoomInfo is null return");
            return;
        }
        String tvCode = mMeetingRoomInfo.tvCode_local;
        // companyId stays empty when the room has no company. Ids become strings by concatenation,
        // so company id 12 and room id 34 give "12" and "34".
        String companyId = "";
        if(mMeetingRoomInfo.company != null){
            companyId = "" + mMeetingRoomInfo.company.id;
        }
        String spaceId = "" + mMeetingRoomInfo.id;
        String eWpsSid = TVScanEventHandler.createEWpsSid(companyId,spaceId);
        MeetingRoomConfig config = new MeetingRoomConfig();
        config.code = tvCode;
        MeetingRoomConfig.LoginBean loginBean = new MeetingRoomConfig.LoginBean();
        loginBean.wps_sid = eWpsSid;
        // The checkbox is read at click time, so whatever it shows when login is pressed decides
        // auto_login.
        loginBean.auto_login = mAutoLoginCB.isChecked();
        config.login = loginBean;
        Gson gson = new Gson();
        String jsonString = gson.toJson(config);
        ApiServer.getInstance().putMeetingRoomConfig(jsonString, new HttpCallback<CommonResult>() {
            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                LogUtil.d(TAG,"onFailed() called with: what = [" + what + "], errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                handleFail();
            }

            @Override
            public void onSucceed(int what, CommonResult commonResult) {
                String response = commonResult == null ? "null" : commonResult.toString();
                LogUtil.d(TAG,"onSucceed() called with: what = [" + what + "], response = [" + response + "]");
                // Success needs a non-null result with code 0. A null result is logged as "null"
                // and handled as a failure.
                if(commonResult == null || commonResult.code != 0){
                    handleFail();
                }else{
                    handleSuccess();
                }
            }
        }, TAG);
    }

    private void handleFail(){
        ToastUtil.showCenterToast("登录失败，请重新扫码");
        dismissAllowingStateLoss();
    }

    private void handleSuccess(){
        // The guide needs an attached activity. If the dialog is already detached, the guide is
        // skipped, but the dialog is still dismissed.
        if(getActivity() != null){
            LogUtil.d(TAG,"showTvLinkSuccessGuidePage");
            TvLinkSuccessGuideDialog.show(getActivity());
        }
        dismissAllowingStateLoss();
    }
}
