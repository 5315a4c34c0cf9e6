/*
 * Holds one meeting screen's views and callbacks outside the Fragment class itself. The
 * constructor stores its arguments and then lets the subclass look up its views in rootView. Later
 * the screen hands over its view model through the untyped ViewModelListener entry, which narrows
 * it to VM and passes it to the typed onViewCreated.
 */
package app.meeting.fragment;

import android.content.res.Configuration;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

/**
 * A screen's pad or phone view holder: it finds its views in the screen's root when built, and is
 * bound to the screen's view model once the fragment's view exists.
 */
public abstract class BaseMeetingFragment<VM extends MultiScreenViewModel> implements ViewModelListener {
    public Fragment fragment;
    public FragmentActivity activity;
    public FragmentManager fragmentManager;
    public View rootView;
    public IWebMeetingCallback callback;
    public IFragmentCallback fragmentCallback;
    public VM viewModel;

    public BaseMeetingFragment(Fragment fragment, FragmentActivity activity, FragmentManager fragmentManager, View rootView,
                               IWebMeetingCallback callback, IFragmentCallback fragmentCallback) {
        this.fragment = fragment;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.rootView = rootView;
        this.callback = callback;
        this.fragmentCallback = fragmentCallback;
        // This runs before any subclass constructor body or field initializer. A subclass field
        // declared with an initializer is therefore reset after initView has stored into it.
        initView(rootView);
    }

    public abstract void initView(View rootView);

    public abstract void onViewCreated(VM viewModel);

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(Object data) {
        // Because of erasure, this cast checks only against MultiScreenViewModel. A model of the
        // wrong subclass fails in the subclass's bridge method instead, and null passes through
        // unchecked.
        onViewCreated((VM) data);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
