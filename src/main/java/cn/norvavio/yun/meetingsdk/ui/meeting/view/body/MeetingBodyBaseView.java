/*
 * Base of the meeting screen's body fragment. Once its view exists, it takes the layout-mode view
 * model from the parent meeting fragment and registers itself with it, so mode changes come back
 * through videoViewLayout, shareContentViewLayout and mixedViewLayout. The mode queries and
 * postViewLayoutMode read or write that shared model. isContentShareMode reads the parent's
 * entered-view model. The other callbacks and hooks do nothing here, so a subclass overrides only
 * the ones it needs.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.MeetingUserUpdateCallBlack;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;

/**
 * The meeting screen's body (members' videos and shared content). It follows the layout mode
 * (video, shared content, mixed) and the view entered (grid, one member, document, screen share)
 * as the meeting screen chose them, and takes the member list's changes.
 */
public abstract class MeetingBodyBaseView extends MeetingChildBaseView<IMeetingBodyViewCallBack> implements IMeetingBodyView,
        MeetingUserUpdateCallBlack, MeetingViewLayoutViewModel.ViewLayoutSelectedInterface {

    /**
     * Null until onViewCreated; while null, every mode query returns false and postViewLayoutMode
     * drops the mode.
     */
    private MeetingViewLayoutViewModel viewLayoutViewModel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment meetingScreen = getParentFragment();
        // The model is scoped to the parent fragment, so the meeting screen and this body share
        // one instance. It is fetched again, with this as the callback, each time the view is
        // created.
        viewLayoutViewModel = MeetingViewLayoutViewModel.Companion.createObserverViewModel(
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

    /**
     * Publishes the mode to every observer of the shared model, this body included.
     */
    public void postViewLayoutMode(int mode) {
        if (viewLayoutViewModel != null) {
            viewLayoutViewModel.postValue(mode);
        }
    }

    /** Whether the body shows a shared document or screen. */
    public boolean isContentShareMode() {
        Fragment meetingScreen = getParentFragment();
        // A provider on the parent returns the instance the meeting screen holds; with no parent
        // fragment the body counts as not sharing content.
        return meetingScreen != null && new ViewModelProvider(meetingScreen)
                .get(MeetingSelectedEnterViewModel.class).isContentShareModel();
    }

    /**
     * The layout callbacks below are empty defaults that the view model calls on this body; a
     * subclass overrides those it reacts to.
     */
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
    public void doFullscreenHandler() {
    }

    @Override
    public void updateListItemRenderMode(int agoraId) {
    }

    @Override
    public void enterContentShareItem() {
    }

    @Override
    public void setApplyTips(int count) {
    }

    @Override
    public void setSpeakApplyTips(int count) {
    }

    @Override
    public void setGridTopMargin(int height) {
    }

    /** The meeting view goes full screen (bars hidden) or back. */
    public void fullScreenMeetingView(boolean fullScreen) {
    }

    public void clearWebView() {
    }
}
