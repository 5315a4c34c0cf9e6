package cn.norvavio.yun.meetingsdk.ui.meeting.view.body;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Map;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.MeetingUserUpdateCallBlack;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;

/**
 * The meeting screen's body (members' videos and shared content): a fragment over the layout it
 * names. It follows the layout mode (video, shared content, mixed) and the view entered (grid, one
 * member, document, screen share) as the meeting screen chose them, and takes the member list's
 * changes and the screen's calls about sharing and full screen.
 */
public abstract class MeetingBodyBaseView extends MeetingChildBaseView<Object> implements IMeetingBodyView,
        MeetingUserUpdateCallBlack, MeetingViewLayoutViewModel.ViewLayoutSelectedInterface,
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

    public abstract int getLayoutId();

    /** Finds the body's views in the inflated layout. */
    public abstract void initViews(View view);

    public abstract void setListener();

    /** An event of the meeting by name, with its values. */
    public abstract void handleEvent(String eventType, Map<String, Object> map);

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
    }

    public boolean isVideoLayoutMode() {
        return viewLayoutViewModel != null && viewLayoutViewModel.isVideoLayoutMode();
    }

    public boolean isShareContentLayoutMode() {
        return viewLayoutViewModel != null && viewLayoutViewModel.isShareContentLayoutMode();
    }

    public boolean isMixedLayoutMode() {
        return viewLayoutViewModel != null && viewLayoutViewModel.isMixedLayoutMode();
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

    /** Whether the body shows one member big. */
    public boolean isSelectedUserMode() {
        return selectedEnterViewModel != null && selectedEnterViewModel.isUserBigViewModel();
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

    @Override
    public void doFullscreenHandler() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void updateListItemRenderMode(int agoraId) {
    }

    /** The meeting view goes full screen (bars hidden) or back. */
    public void fullScreenMeetingView(boolean fullScreen) {
    }

    public void docFullscreen(boolean fullscreen) {
    }

    public void screenShareFullscreen(boolean fullscreen) {
    }

    public void videoFullscreen(boolean fullscreen) {
    }

    public void shareBarVisibleChange(boolean show) {
    }

    /** The local microphone's volume (0..255). */
    public void notifyLocalAudioVolumeChanged(int volume) {
    }

    public void fileShareSwitchStatus(boolean isOn, MeetingFileBus.MeetingFile meetingFile) {
    }

    public void screenShareSwitchStatus(boolean isOn) {
    }

    /** Whether the screen share view must be rebuilt for this refresh of the shared content. */
    public boolean mustUpdateScreenShareView(int refreshShareType, int contentType) {
        return false;
    }

    public void updateScreenShareView() {
    }

    public void resetScreenShareData() {
    }

    public void openDocFile(MeetingFileBus.MeetingFile meetingFile) {
    }

    public void notifyFileChanged() {
    }

    public void refreshDocWebView() {
    }

    public void clearWebView() {
    }

    public void triggerDocFollow() {
    }

    public void joinMeeting(CreateMeetingInfo info) {
    }

    public void leaveMeeting() {
    }

    public void destroyMeeting() {
    }
}
