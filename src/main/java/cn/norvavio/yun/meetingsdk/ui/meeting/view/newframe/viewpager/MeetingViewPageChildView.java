package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.PhoneShareLayoutViewModel;

/**
 * A page of the phone meeting pager (members, share, control, chat, info). The page builds its
 * views in initView, reads its data in initData once its view exists, and lays out what needs the
 * screen's bars (setViewFirst) the first time it shows. The view findMarginView gives keeps clear
 * of the top bar and the footer.
 */
public abstract class MeetingViewPageChildView<T> extends MeetingChildBaseView<T>
        implements PhoneShareLayoutViewModel.ViewLayoutSelectedInterface {

    private IViewPagerCallBack viewPagerCallback;
    private View marginView;
    private boolean firstResume = true;
    protected int topMargin;
    protected int bottomMargin;

    public MeetingViewPageChildView() {
    }

    public IViewPagerCallBack getViewPagerCallback() {
        return viewPagerCallback;
    }

    public void setViewPagerCallback(IViewPagerCallBack viewPagerCallback) {
        this.viewPagerCallback = viewPagerCallback;
    }

    /** Tells the pager's manager the red number of the tab with this code. */
    public void postUnreadNum(String fromTag, int code, int num) {
        if (viewPagerCallback != null) {
            viewPagerCallback.tabUnreadNumUpdate(fromTag, code, num);
        }
    }

    public abstract void initView(View rootView);

    public abstract void initData(LifecycleOwner lifecycleOwner);

    /** Runs the first time the page shows, when the bars' sizes are known. */
    public void setViewFirst() {
    }

    /** The view kept clear of the top bar and the footer. */
    public View findMarginView(View rootView) {
        return rootView;
    }

    /** Whether this page shows its own bottom bar, so the footer hides while it is current. */
    public boolean needShowSelfBottom() {
        return false;
    }

    @Override
    public void initViews(View view) {
        initView(view);
        marginView = findMarginView(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            if (mEngine != null && mEngine.getMainView() != null) {
                topMargin = mEngine.getMainView().getTopMargin();
                bottomMargin = mEngine.getMainView().getBottomMargin();
            }
            setGridTopMargin(topMargin);
            setViewFirst();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstResume = true;
        marginView = null;
    }

    /** Keeps the margin view this far below the top bar (and clear of the footer). */
    public void setGridTopMargin(int height) {
        topMargin = height;
        View view = marginView;
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        if (mEngine != null && mEngine.isFullScreen()) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (params.topMargin != height || params.bottomMargin != bottomMargin) {
            params.setMargins(params.leftMargin, height, params.rightMargin, bottomMargin);
            view.setLayoutParams(params);
        }
    }

    /** The screen share started or stopped. */
    public void screenShareSwitchStatus(boolean on) {
    }
    // the share layout mode (portrait or landscape) the meeting screen holds, as the share-cast views follow it
    private PhoneShareLayoutViewModel shareLayoutViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shareLayoutViewModel == null) {
            Object mainView = mEngine == null ? null : mEngine.getMainView();
            shareLayoutViewModel = PhoneShareLayoutViewModel.Companion.createObserverViewModel(
                    mainView instanceof Fragment ? (Fragment) mainView : null, this, this);
        }
    }

    /** The share layout went portrait. */
    @Override
    public void portraitViewLayout(@NonNull PhoneShareLayoutViewModel.ViewAction model) {
    }

    /** The share layout went landscape. */
    @Override
    public void landLayoutMode(@NonNull PhoneShareLayoutViewModel.ViewAction model) {
    }

    public boolean isPortraitLayoutMode() {
        return shareLayoutViewModel != null && shareLayoutViewModel.isPortraitLayoutMode();
    }

    public boolean isLandShareLayoutMode() {
        return shareLayoutViewModel != null && shareLayoutViewModel.isLandLayoutMode();
    }

    /** Asks for a share layout mode (PhoneShareLayoutViewModel.PORTRAIT_MODE or LAND_MODE). */
    public void postShareLayoutMode(int mode) {
        if (shareLayoutViewModel != null) {
            shareLayoutViewModel.postValue(mode);
        }
    }
}
