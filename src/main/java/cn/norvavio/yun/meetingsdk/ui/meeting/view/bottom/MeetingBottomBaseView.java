package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Map;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

/**
 * The meeting screen's bottom bar (phone or pad): a fragment over the layout it names, whose menu
 * items it binds once inflated. It follows the layout mode (video, shared content, mixed) and the
 * view the body entered (grid, one member, document, screen share) as the meeting screen chose
 * them, shows the member count as the member list changes, and takes the screen's calls about the
 * meeting (network, host change, sharing, leaving).
 */
public abstract class MeetingBottomBaseView extends MeetingChildBaseView<Object> implements IMeetingBottomView,
        MeetingViewLayoutViewModel.ViewLayoutSelectedInterface,
        MeetingSelectedEnterViewModel.EnterSelectViewModelInterface {

    protected IMeetingEngine mEngine;
    private MeetingViewLayoutViewModel viewLayoutViewModel;
    private MeetingSelectedEnterViewModel selectedEnterViewModel;

    @Override
    public void setMeetingEngine(IMeetingEngine engine) {
        super.setMeetingEngine(engine);
        mEngine = engine;
    }

    public MeetingData getMeetingData() {
        return mEngine == null ? null : mEngine.getMeetingData();
    }

    /** The engine, which holds the meeting screen's root view. */
    public IMeetingEngine getMeetingViewModel() {
        return mEngine;
    }

    public abstract int getLayoutId();

    /** Finds the bar's views in the inflated layout. */
    public abstract void initViews(View view);

    public abstract void setListener();

    /** An event of the meeting by name, with its values. */
    public abstract void handleEvent(String eventType, Map<String, Object> map);

    /** The bar's item of this menu id, or null. */
    public abstract MenuItemView getMenuItemView(int menuId);

    /** Set-up after the views are bound and listened to. */
    public void doOtherInit() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        setListener();
        doOtherInit();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment meetingScreen = getParentFragment();
        viewLayoutViewModel = MeetingViewLayoutViewModel.Companion.createObserverViewModel(
                meetingScreen, getViewLifecycleOwner(), this);
        selectedEnterViewModel = MeetingSelectedEnterViewModel.Companion.createObserverViewModel(
                meetingScreen, getViewLifecycleOwner(), this);
        DataEngine.INSTANCE.getDataHelper().observeCombUserList(getViewLifecycleOwner(),
                list -> updateMemberCountView(DataEngine.INSTANCE.getDataHelper().getComUserListSize()));
    }

    /** The layout mode the meeting screen shows (MeetingViewLayoutViewModel's *_MODE). */
    public int getViewLayoutMode() {
        return viewLayoutViewModel == null ? MeetingViewLayoutViewModel.BASE_VALUE : viewLayoutViewModel.getViewLayoutMode();
    }

    public void postViewLayoutMode(int mode) {
        if (viewLayoutViewModel != null) {
            viewLayoutViewModel.postValue(mode);
        }
    }

    /** Whether the body shows a shared document or screen. */
    public boolean isContentShareMode() {
        return selectedEnterViewModel != null && selectedEnterViewModel.isContentShareModel();
    }

    public void postSelectedEnterViewMode(int mode) {
        if (selectedEnterViewModel != null) {
            selectedEnterViewModel.postValue(mode);
        }
    }

    /** An event the engine passes on (see IMeetingEngine.notifyEvent). */
    public void notifyEvent(int type, Object data) {
    }

    @Override
    public void videoViewLayout(@NonNull MeetingViewLayoutViewModel.ViewAction viewAction) {
    }

    @Override
    public void shareContentViewLayout(@NonNull MeetingViewLayoutViewModel.ViewAction viewAction) {
    }

    @Override
    public void mixedViewLayout(@NonNull MeetingViewLayoutViewModel.ViewAction viewAction) {
    }

    @Override
    public void enterGridView() {
    }

    @Override
    public void enterSelectedUserView() {
    }

    @Override
    public void enterUnjoinedUserView() {
    }

    @Override
    public void enterDocShareView() {
    }

    @Override
    public void enterScreenShareView() {
    }

    public void showChatRoomFragment() {
        if (mEngine != null) {
            mEngine.showChatRoomFragment();
        }
    }

    /** The end button: the bar asks whether to end or leave. */
    public abstract void onClickOverMeetingBtn();

    /** Leaves the meeting (with the linked devices too, when asked), handing the host role over first where needed. */
    public abstract void onClickLeaveMeeting(boolean isLeaveWithLinkDevice);

    public void showShareStatusBar(boolean show) {
    }

    public void updateShareBarVisible() {
    }

    public void updateLocalShareScreenView() {
    }

    /** The local microphone's volume (0..255). */
    public void notifyLocalAudioVolumeChanged(int volume) {
    }

    public void updateMorePopUpMenu() {
    }

    public void updateNetworkConnected(boolean connected) {
    }

    public void updateHostChangePanel() {
    }

    public void updateDocPermissions() {
    }

    public void updateMemberCountView(int memberCount) {
    }

    public void updateUnReadView(int unReadCount) {
    }

    public void dismissOverMeetingDialog() {
    }

    public void dismissAllNativePanel() {
    }

    public void joinMeeting(CreateMeetingInfo info) {
    }

    public void leaveMeeting() {
    }

    public void destroyMeeting() {
    }
}
