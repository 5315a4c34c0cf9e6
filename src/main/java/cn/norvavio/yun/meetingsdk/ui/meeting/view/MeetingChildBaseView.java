package cn.norvavio.yun.meetingsdk.ui.meeting.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.Map;

import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.common.base.CommonBaseFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;

/**
 * A part of the meeting screen shown as a fragment inside the meeting screen; T is the callback
 * type of the part. Its layout (getLayoutId) is inflated, then initViews and setListener run; the
 * engine's events reach it through the hooks below, which do nothing unless a part overrides them.
 */
public abstract class MeetingChildBaseView<T> extends CommonBaseFragment implements IMeetingChildView,
        MeetingSelectedEnterViewModel.EnterSelectViewModelInterface {

    protected IMeetingEngine mEngine;
    /** The engine's meeting websocket control (requests to the meeting server). */
    protected IMeetingWSSCtrl mMeetingWSSCtrl;
    private MeetingSelectedEnterViewModel selectedEnterViewModel;
    /** Names this part as the sender of the page events it passes on. */
    protected String mViewTag = getClass().getName();

    public void setMeetingEngine(IMeetingEngine engine) {
        this.mEngine = engine;
        this.mMeetingWSSCtrl = engine == null ? null : engine.getWebSocketCtrl();
    }

    /** Whether the network is connected, as the engine last heard. */
    public boolean isNetConnected() {
        return mEngine != null && mEngine.isNetConnected();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The meeting screen's choice of main view (grid, one member, shared content) reaches
        // every part through the enter* hooks.
        if (mEngine != null && mEngine.getMainView() instanceof ViewModelStoreOwner) {
            selectedEnterViewModel = MeetingSelectedEnterViewModel.Companion.createObserverViewModel(
                    (ViewModelStoreOwner) mEngine.getMainView(), this, this);
        }
    }

    /** Asks the meeting screen for this main view (MeetingSelectedEnterViewModel's ENTER_* codes). */
    public void postSelectedEnterViewMode(int mode) {
        MeetingSelectedEnterViewModel viewModel = selectedEnterViewModel();
        if (viewModel != null) {
            viewModel.postValue(mode);
        }
    }

    /** Whether the meeting screen shows one member's big view. */
    public boolean isSelectedUserMode() {
        MeetingSelectedEnterViewModel viewModel = selectedEnterViewModel();
        return viewModel != null && viewModel.isUserBigViewModel();
    }

    private MeetingSelectedEnterViewModel selectedEnterViewModel() {
        if (selectedEnterViewModel == null && mEngine != null && mEngine.getMainView() instanceof ViewModelStoreOwner) {
            selectedEnterViewModel = new ViewModelProvider((ViewModelStoreOwner) mEngine.getMainView())
                    .get(MeetingSelectedEnterViewModel.class);
        }
        return selectedEnterViewModel;
    }

    public String getViewTag() {
        return mViewTag;
    }

    /** The meeting's state, or null before the engine is set. */
    public MeetingData getMeetingData() {
        return mEngine == null ? null : mEngine.getMeetingData();
    }

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public void setListener() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        setListener();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doOtherInit();
    }

    /** Whether the members show as a grid (not one member's big view), as the meeting screen chose. */
    public boolean isGridViewMode() {
        MeetingSelectedEnterViewModel viewModel = selectedEnterViewModel();
        return viewModel != null && viewModel.isGridViewModel();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

    /** The view was built and the engine set: the part may start what needs both. */
    public void doOtherInit() {
    }

    /** The members show as a grid. */
    @Override
    public void enterGridView() {
    }

    /** One member shows in the big view. */
    @Override
    public void enterSelectedUserView() {
    }

    /** The members not joined show. */
    @Override
    public void enterUnjoinedUserView() {
    }

    /** The screen share shows. */
    @Override
    public void enterScreenShareView() {
    }

    /** The shared document shows. */
    @Override
    public void enterDocShareView() {
    }

    /** This device joined the meeting. */
    public void joinMeeting(CreateMeetingInfo info) {
    }

    /** This device left the meeting. */
    public void leaveMeeting() {
    }

    /** The meeting was ended or its screen closes. */
    public void destroyMeeting() {
    }

    /** An engine event (code and its data). */
    public void notifyEvent(int eventType, Object data) {
    }

    /** A named event with its parameters. */
    public void handleEvent(String event, Map<String, Object> params) {
    }

    public void updateNetworkConnected(boolean connected) {
    }

    /** The local microphone's volume (0..255). */
    public void notifyLocalAudioVolumeChanged(int volume) {
    }

    /** This device's own screen share started or stopped. */
    public void updateLocalShareScreenView() {
    }
}
