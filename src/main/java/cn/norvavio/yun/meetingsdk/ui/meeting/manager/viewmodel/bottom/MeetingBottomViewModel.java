package cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.bottom;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import app.chat.callback.AbstractChatMessageCallback;
import app.chat.callback.ConnectStatusListener;
import app.chat.callback.ReceivedMessageListener;
import app.chat.callback.ResultCallback;
import app.dialog.FitWidthDialog;
import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MultiLinkDeviceEvent;
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.common.iInterface.ResultNotifyCallback;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.multidevice.dialog.MultiDeviceLeaveMeetingDialog;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrlCallBack;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.MeetingBottomBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

/**
 * The work behind a bottom bar (pad or phone) that is not drawing: the menus its popups list (more,
 * share, layout, slide play), the leave flow with linked devices, the pages it opens (report,
 * help, device manager), the commands it sends to the shared document's page, the share items'
 * visibility and the chat's unread count on item 209.
 */
public class MeetingBottomViewModel implements IMeetingIMCtrlCallBack {

    /** The help page under the meeting site (this build's choice of path). */
    public static final String HELP_PATH = "/meeting/help";

    private IMeetingEngine mEngine;
    private MeetingBottomBaseView bottomView;
    /** Whether the bar is wide enough to show full screen, members and chat itself. */
    private boolean showMenuInBottom = true;
    private MultiDeviceLeaveMeetingDialog leaveMeetingDialog;

    private final ResultCallback<Integer> unReadNumCallback = new ResultCallback<Integer>() {
        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onSuccess(Integer result) {
            MeetingBottomBaseView view = bottomView;
            if (view != null) {
                view.updateUnReadView(result == null ? 0 : result);
            }
        }
    };

    public MeetingBottomViewModel(IMeetingEngine engine, MeetingBottomBaseView bottomView) {
        this.mEngine = engine;
        this.bottomView = bottomView;
    }

    public void setShowMenuInBottom(boolean showMenuInBottom) {
        this.showMenuInBottom = showMenuInBottom;
    }

    private MeetingData getMeetingData() {
        return mEngine == null ? null : mEngine.getMeetingData();
    }

    private boolean isHostOrSpeaker() {
        MeetingData data = getMeetingData();
        return data != null && (data.isLocalUserHoster() || data.isLocalSpeaker());
    }

    /**
     * The "more" menu: full screen, members and chat when the bar has no room for them, the shared
     * document's permission (named with the current one) for the host or presenter while a
     * document is shared, then settings, help and report.
     */
    public List<MenuBean> createMoreMenuData(boolean hasMeetingDoc, String permission) {
        List<MenuBean> list = new ArrayList<>();
        if (!showMenuInBottom) {
            boolean fullScreen = mEngine != null && mEngine.isFullScreen();
            list.add(new MenuBean(201, fullScreen ? "退出全屏" : "全屏", null));
            MeetingData data = getMeetingData();
            list.add(new MenuBean(208, "成员(" + (data == null ? 0 : data.getCombineUserNums()) + ")", null));
            if (data != null && data.hasChatFunc()) {
                list.add(new MenuBean(209, "聊天", null));
            }
        }
        if (hasMeetingDoc && isHostOrSpeaker()) {
            list.add(new MenuBean(224, TextUtils.isEmpty(permission) ? "文档权限" : "文档权限（" + permission + "）", permission));
        }
        list.add(new MenuBean(220, "设置", null));
        list.add(new MenuBean(221, "帮助", null));
        list.add(new MenuBean(227, "举报", null));
        return list;
    }

    /**
     * What may be shared: the screen (only the meeting's own app captures it) and a document. No
     * menu id names the equal-video share, so that choice adds nothing here.
     */
    public List<MenuBean> createShareMenuData(boolean showEqualVideoShare) {
        List<MenuBean> list = new ArrayList<>();
        if (MeetingSDKApp.getInstance().isKMeeting()) {
            list.add(new MenuBean(222, "共享屏幕", null));
        }
        list.add(new MenuBean(223, "共享文档", null));
        return list;
    }

    /** The three layouts of the meeting view, by their MeetingViewLayoutViewModel codes. */
    public List<MenuBean> createViewLayoutModeMenuData() {
        List<MenuBean> list = new ArrayList<>();
        list.add(new MenuBean(MeetingViewLayoutViewModel.MIX_LAYOUT_MODE, "内容和视频", null));
        list.add(new MenuBean(MeetingViewLayoutViewModel.ONLY_VIDEO_MODE, "仅显示视频", null));
        list.add(new MenuBean(MeetingViewLayoutViewModel.ONLY_SHARE_CONTENT_MODE, "仅显示内容", null));
        return list;
    }

    /** Playing a shared slide show from its first page (225) or from the page shown (226). */
    public List<MenuBean> createPlayDocMenuData() {
        List<MenuBean> list = new ArrayList<>();
        list.add(new MenuBean(225, "从头开始播放", null));
        list.add(new MenuBean(226, "从当前页播放", null));
        return list;
    }

    /**
     * Sends a command to the shared document's page through the meeting body that shows it (the
     * command names are this build's choice: the page is not in the tree).
     */
    private void evaluateDocJs(String command) {
        if (mEngine == null || !(mEngine.getMainView() instanceof Fragment)) {
            return;
        }
        Fragment mainView = (Fragment) mEngine.getMainView();
        if (!mainView.isAdded()) {
            return;
        }
        for (Fragment child : mainView.getChildFragmentManager().getFragments()) {
            if (child instanceof IMeetingBodyView) {
                ((IMeetingBodyView) child).evaluateJavascript(command);
            }
        }
    }

    public void evaluateDocAddMarkFunction() {
        evaluateDocJs("addMark()");
    }

    public void evaluateDocJsPlayFunction(boolean fromCurrentPage) {
        evaluateDocJs("startPlay(" + fromCurrentPage + ")");
    }

    public void evaluateDocJsStopPlayFunction() {
        evaluateDocJs("stopPlay()");
    }

    /** Item 218 plays or stops: its tag says whether a play runs, its name and icon what a tap does. */
    public void setPlayItemStatus(boolean playing) {
        MenuItemView playView = bottomView == null ? null : bottomView.getMenuItemView(218);
        if (playView == null) {
            return;
        }
        playView.setTag(playing);
        playView.setMenuName(playing ? "停止播放" : "播放");
        playView.setMenuIcon(playing ? R.drawable.meetingsdk_icon_wpp_stop : R.drawable.meetingsdk_icon_wpp_play);
    }

    /**
     * The share items of the bar: stop sharing (216) while something is shared and this client
     * is the host or the presenter, and the slide show's mark and play (217, 218) while a document
     * is shared to them.
     */
    public void updateShareBarVisible(boolean shareVisible) {
        if (bottomView == null) {
            return;
        }
        boolean control = isHostOrSpeaker();
        boolean doc = DataEngine.INSTANCE.getDataHelper().isFileShareIng();
        setMenuVisible(216, shareVisible && control);
        setMenuVisible(217, doc && control);
        setMenuVisible(218, doc && control);
        MenuItemView playView = bottomView.getMenuItemView(218);
        if (playView != null && !(playView.getTag() instanceof Boolean)) {
            setPlayItemStatus(false);
        }
    }

    /** Shows the share items as updateShareBarVisible says, and tells the screen the bar's state. */
    public void showShareBar(boolean bottomVisible, boolean realVisible) {
        updateShareBarVisible(realVisible);
        if (mEngine != null) {
            mEngine.shareBarVisibleChange(bottomVisible);
        }
    }

    private void setMenuVisible(int menuId, boolean visible) {
        MenuItemView view = bottomView == null ? null : bottomView.getMenuItemView(menuId);
        if (view != null) {
            view.post(() -> view.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE));
        }
    }

    /**
     * Sharing while someone else shares asks first: going on ends the other share; the callback
     * hears whether to open the share choice.
     */
    public void handleClickShareButton(String speakerName, ResultNotifyCallback<String> callback) {
        if (bottomView == null || bottomView.getActivity() == null || callback == null) {
            return;
        }
        DialogParams params = new DialogParams<>().setTitle("共享")
                .setMessage(speakerName + "正在共享，继续共享会终止当前的共享，是否继续共享？")
                .setNegativeTxt("取消").setNegativeColor(android.R.color.black)
                .setPositiveTxt("继续共享").setPositiveColor(R.color.meetingbase_blue);
        new FitWidthDialog(bottomView.getActivity(), params)
                .setYesOnclickListener(new CommonBaseDialog.onYesOnclickListener<Boolean>() {
                    @Override
                    public void onYesClick(Boolean result) {
                        callback.result(true, speakerName);
                    }
                })
                .show();
    }

    /**
     * Shares a document: the meeting screen's file choice shown in the bar's fragment manager,
     * then the chosen file opens for everyone.
     */
    public void onClickFileShare(FragmentManager fragmentManager) {
        if (mEngine != null && mEngine.getMainView() instanceof MeetingMainViewBase && fragmentManager != null) {
            ((MeetingMainViewBase) mEngine.getMainView()).onClickFileShare(fragmentManager);
        }
    }

    /** The report page, naming this meeting. */
    public void showReportFragment() {
        IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
        if (fragmentCallback == null) {
            return;
        }
        Bundle bundle = null;
        MeetingData data = getMeetingData();
        if (data != null) {
            bundle = new Bundle();
            MeetingGetInfoResponse.Meeting meeting = new MeetingGetInfoResponse.Meeting();
            meeting.accessCode = data.accessCode;
            bundle.putSerializable("meeting_info", meeting);
        }
        fragmentCallback.showFragment(20, "", bundle);
    }

    /** The help page of the meeting site. */
    public void openHelpPage() {
        IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
        String base = KMeeting.getInstance().getShareBaseUrl();
        if (fragmentCallback != null && base != null) {
            fragmentCallback.showWebFragment(base + HELP_PATH);
        }
    }

    /** The device manager of this account's devices in the meeting. */
    public void showMultiDevicesManager() {
        IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
        if (fragmentCallback != null) {
            fragmentCallback.showFragment(12, "");
        }
    }

    /** Whether the host control item shows: for the host or the presenter. */
    public boolean shouldControlViewVisible() {
        return isHostOrSpeaker();
    }

    /**
     * Leaving: with other devices of this account in the meeting the user chooses to take them
     * along or leave this device alone (which first hands its audio and camera over when it
     * carries them); otherwise everything leaves.
     */
    public void onClickLeaveMeeting() {
        if (mEngine == null || mEngine.getMeetingVM() == null || bottomView == null) {
            return;
        }
        if (!mEngine.getMeetingVM().hasMultiDevice()) {
            bottomView.onClickLeaveMeeting(true);
            return;
        }
        leaveMeetingDialog = MultiDeviceLeaveMeetingDialog.newInstance(new MultiDeviceLeaveMeetingDialog.LeaveMeetingListener() {
            @Override
            public void leaveMeetingAll() {
                if (bottomView != null) {
                    bottomView.onClickLeaveMeeting(true);
                }
            }

            @Override
            public void leaveMeetingWithPhone() {
                MeetingData data = getMeetingData();
                if (data != null && (data.isLocalUsedAudioDevice() || data.isLocalUsedCameraDevice())) {
                    IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
                    if (fragmentCallback != null) {
                        fragmentCallback.showFragment(12, "leave_meeting");
                    }
                    return;
                }
                if (bottomView != null) {
                    bottomView.onClickLeaveMeeting(false);
                }
            }
        }, mEngine);
        if (bottomView.getActivity() != null) {
            leaveMeetingDialog.show(bottomView.getActivity().getSupportFragmentManager(), "MultiDeviceLeaveMeetingDialog");
        }
    }

    /** Tells this account's other devices in the meeting to leave too. */
    public void notifyAllDeviceLeaveMeeting(CombUser meetingUser, String localUserId) {
        if (meetingUser == null || !CommonUtil.isListValid(meetingUser.getMultiUserIds())) {
            return;
        }
        for (String userId : meetingUser.getMultiUserIds()) {
            if (!TextUtils.equals(userId, localUserId)) {
                MultiLinkDeviceEvent.Companion.sendNotificationLeaveMeeting(userId);
            }
        }
    }

    /**
     * A host change closes the bar's share state and panels; the meeting info refreshes the
     * member count.
     */
    public void observerDataEngine(LifecycleOwner owner) {
        if (owner == null) {
            return;
        }
        DataEngine.INSTANCE.getDataHelper().observeMeetingInfo(owner, bus -> {
            MeetingData data = getMeetingData();
            if (data != null && bottomView != null) {
                bottomView.updateMemberCountView(data.getCombineUserNums());
            }
        });
        DataEngine.INSTANCE.getDataHelper().observeHost(owner, bus -> {
            if (bottomView == null) {
                return;
            }
            bottomView.showShareStatusBar(false);
            bottomView.dismissMorePanel();
            bottomView.dismissOverMeetingDialog();
            bottomView.updateMorePopUpMenu();
        });
    }

    public void destroy() {
        if (leaveMeetingDialog != null && leaveMeetingDialog.getDialog() != null && leaveMeetingDialog.getDialog().isShowing()) {
            leaveMeetingDialog.dismiss();
        }
        leaveMeetingDialog = null;
        bottomView = null;
        mEngine = null;
    }

    @Override
    public void getUserInfoSuccess() {
    }

    @Override
    public ResultCallback<Integer> getLoadUnReadNumCallback() {
        return unReadNumCallback;
    }

    @Override
    public ConnectStatusListener getConnectionStatusListener() {
        return null;
    }

    @Override
    public AbstractChatMessageCallback getISendMessageCallback() {
        return null;
    }

    @Override
    public ReceivedMessageListener getOnReceiveMessageListener() {
        return null;
    }
}
