package app.meeting.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

/**
 * The views of one screen inside its fragment's root view (a phone or a pad layout). Its views are
 * looked up as it is made; the view model comes once the fragment's view exists.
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
        initView(rootView);
    }

    public abstract void initView(View rootView);

    public abstract void onViewCreated(VM viewModel);

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(Object data) {
        onViewCreated((VM) data);
    }
}
