package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;

/**
 * The meeting screen's bottom bar (phone or pad). It follows the layout mode (video, shared
 * content, mixed) and the view the body entered (grid, one member, document, screen share) as the
 * meeting screen chose them, and shows the member count as the member list changes.
 */
public abstract class MeetingBottomBaseView extends MeetingChildBaseView<IMeetingBottomViewCallBack> implements IMeetingBottomView,
        MeetingViewLayoutViewModel.ViewLayoutSelectedInterface {

    private MeetingViewLayoutViewModel viewLayoutViewModel;

    /** The engine, which holds the meeting screen's root view. */
    public IMeetingEngine getMeetingViewModel() {
        return mEngine;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment meetingScreen = getParentFragment();
        viewLayoutViewModel = MeetingViewLayoutViewModel.Companion.createObserverViewModel(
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
        Fragment meetingScreen = getParentFragment();
        return meetingScreen != null && new ViewModelProvider(meetingScreen)
                .get(MeetingSelectedEnterViewModel.class).isContentShareModel();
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
    public void showChatRoomFragment() {
        if (mEngine != null) {
            mEngine.showChatRoomFragment();
        }
    }

    @Override
    public void showShareStatusBar(boolean show) {
    }

    @Override
    public void updateShareBarVisible() {
    }

    @Override
    public void updateMorePopUpMenu() {
    }

    @Override
    public void updateHostChangePanel() {
    }

    @Override
    public void updateMemberCountView(int memberCount) {
    }

    @Override
    public void updateUnReadView(int unReadCount) {
    }

    /** A shared PDF turned (orientation) or changed its display mode. */
    @Override
    public void notifyPDFShareModeChange(int orientation, int mode) {
    }

    /** A shared slide show changed its display mode. */
    @Override
    public void notifyWPPShareModeChange(int mode) {
    }

    @Override
    public void dismissOverMeetingDialog() {
    }

    @Override
    public void dismissAllNativePanel() {
    }

    public void updateDocPermissions() {
    }
}
