/*
 * Hosts the pad-layout home fragment behind the IHomeViewHolder interface. The constructor stores
 * the callbacks and web parameters, then builds the fragment and adds it to the container
 * synchronously, so getFragment returns it once construction ends, unless creation failed first.
 * Orientation changes are passed on to the inner fragment, and the other lifecycle hooks do
 * nothing.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad;

import android.content.res.Configuration;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenBaseFragment;
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenViewModel;
import cn.norvavio.yun.meetingsdk.ui.home.IHomeViewHolder;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import app.meeting.fragment.BaseMeetingFragment;

public class HomeMainPadViewHolder extends BaseMeetingFragment implements IHomeViewHolder {
    private static final String TAG = "HomeMainPhoneViewHolder";

    private HomeMainPadFragment mFragment;
    private IWebMeetingCallback mCallback;
    private IFragmentCallback mFragmentCallback;
    private String mWebUrl;
    private String mWpsSid;
    private String mUa;

    public HomeMainPadViewHolder(Fragment fragment, FragmentActivity activity, FragmentManager fragmentManager,
                                 IWebMeetingCallback callback, IFragmentCallback fragmentCallback, View view, String webUrl, String wpsSid, String ua) {
        // The base class keeps the host fragment and fragmentManager that setData reads, so this
        // call must come before setData.
        super(fragment, activity, fragmentManager, view, callback, null);
        mCallback = callback;
        mFragmentCallback = fragmentCallback;
        mWebUrl = webUrl;
        mWpsSid = wpsSid;
        mUa = ua;
        // Runs last because newInstance reads the URL, sid, UA and callback fields assigned above.
        setData();
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public void handleScreenChange(boolean isPortrait) {
        // mFragment stays null if setData threw before assigning it.
        if (mFragment != null) {
            mFragment.handleScreenChange(isPortrait);
        }
    }

    // Creates the pad home fragment and adds it to the container; failures are logged.
    public void setData() {
        try {
            // Defaults to true when the host is null or not a MultiScreenBaseFragment; otherwise
            // the host's own flag is copied.
            boolean isFirstLoad = true;
            if (fragment != null && fragment instanceof MultiScreenBaseFragment) {
                isFirstLoad = ((MultiScreenBaseFragment) fragment).isFirstLoad;
            }
            LogUtil.d(TAG, "setData | isFirstLoad = " + isFirstLoad);

            mFragment = HomeMainPadFragment.newInstance(mWebUrl, mWpsSid, mUa, isFirstLoad);

            mFragment.setCallback(mCallback);
            mFragment.setFragmentCallback(mFragmentCallback);

            if (fragmentManager != null && mFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (transaction != null) {
                    transaction.add(R.id.fl_container, mFragment, "HomeMainPadFragment");
                    // Commits right away so the fragment is attached when the constructor returns,
                    // and allows the commit even after state has been saved.
                    transaction.commitNowAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so the holder can exist with a null or unattached
            // fragment.
            LogUtil.d(TAG, "setData | failed: " + android.util.Log.getStackTraceString(e));
        }
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void onViewCreated(MultiScreenViewModel viewModel) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
