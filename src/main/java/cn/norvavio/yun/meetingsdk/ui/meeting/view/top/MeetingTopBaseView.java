package cn.norvavio.yun.meetingsdk.ui.meeting.view.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Map;

import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

/**
 * The meeting screen's top bar (phone or pad): a fragment over the layout it names, whose views it
 * binds and listens to once inflated. It follows the layout mode the meeting screen chose (video,
 * shared content, mixed) and hears the engine's events.
 */
public abstract class MeetingTopBaseView extends MeetingChildBaseView<Object> implements IMeetingTopView,
        MeetingViewLayoutViewModel.ViewLayoutSelectedInterface {

    protected IMeetingEngine mEngine;
    private MeetingViewLayoutViewModel viewLayoutViewModel;
    protected IWebMeetingCallback webMeetingCallback;
    protected IFragmentCallback fragmentCallback;

    @Override
    public void setMeetingEngine(IMeetingEngine engine) {
        super.setMeetingEngine(engine);
        mEngine = engine;
    }

    public MeetingData getMeetingData() {
        return mEngine == null ? null : mEngine.getMeetingData();
    }

    public abstract int getLayoutId();

    /** Finds the bar's views in the inflated layout. */
    public abstract void initViews(View view);

    public abstract void setListener();

    /** The back button, or null. */
    public abstract View getIvBack();

    /** An event of the meeting by name, with its values. */
    public abstract void handleEvent(String eventType, Map<String, Object> map);

    /** An event the engine passes on (see IMeetingEngine.notifyEvent). */
    public void notifyEvent(int type, Object data) {
    }

    public void setCallback(IWebMeetingCallback callback) {
        webMeetingCallback = callback;
    }

    public void setFragmentCallback(IFragmentCallback callback) {
        fragmentCallback = callback;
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
        Fragment meetingScreen = getParentFragment();
        viewLayoutViewModel = MeetingViewLayoutViewModel.Companion.createObserverViewModel(
                meetingScreen, getViewLifecycleOwner(), this);
    }

    public boolean isShareContentLayoutMode() {
        return viewLayoutViewModel != null && viewLayoutViewModel.isShareContentLayoutMode();
    }

    public boolean isMixedLayoutMode() {
        return viewLayoutViewModel != null && viewLayoutViewModel.isMixedLayoutMode();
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
}
