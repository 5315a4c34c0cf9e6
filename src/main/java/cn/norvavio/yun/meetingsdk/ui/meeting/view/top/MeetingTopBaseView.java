/*
 * Subclasses supply the bar itself. This base holds the web and fragment callbacks they use, which
 * are set from outside and stay null until then. It also holds a layout view model that it starts
 * observing once its view exists. The three layout callbacks do nothing here, so a subclass
 * overrides only the modes it reacts to.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.top;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

/**
 * The meeting screen's top bar (phone or pad). It follows the layout mode the meeting screen chose
 * (video, shared content, mixed).
 */
public abstract class MeetingTopBaseView extends MeetingChildBaseView<IMeetingTopViewCallBack> implements IMeetingTopView,
        MeetingViewLayoutViewModel.ViewLayoutSelectedInterface {

    private MeetingViewLayoutViewModel viewLayoutViewModel;
    protected IWebMeetingCallback webMeetingCallback;
    protected IFragmentCallback fragmentCallback;

    /** The back button, or null. */
    public abstract View getIvBack();

    public void setCallback(IWebMeetingCallback callback) {
        webMeetingCallback = callback;
    }

    public void setFragmentCallback(IFragmentCallback callback) {
        fragmentCallback = callback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the parent fragment and to this view's lifecycle, with this bar as the listener
        // of layout changes. Until this runs the view model is null, so both mode checks answer
        // false.
        viewLayoutViewModel = MeetingViewLayoutViewModel.Companion.createObserverViewModel(
                getParentFragment(), getViewLifecycleOwner(), this);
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
