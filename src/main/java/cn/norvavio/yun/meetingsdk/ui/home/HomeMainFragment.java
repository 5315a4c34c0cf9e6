/*
 * Hosts the home screen in one of two forms. The base class's isPad flag picks the layout here and
 * decides whether the pad or the phone view holder gets built. newInstance stores the url, sid and
 * user-agent in the arguments bundle, and only the pad holder reads them. Orientation changes are
 * passed on to the current holder when it implements IHomeViewHolder.
 */
package cn.norvavio.yun.meetingsdk.ui.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.meeting.fragment.ViewModelListener;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenBaseFragment;
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenViewModel;
import cn.norvavio.yun.meetingsdk.ui.home.pad.HomeMainPadViewHolder;
import cn.norvavio.yun.meetingsdk.ui.home.phone.HomeMainPhoneViewHolder;

/**
 * The meeting home (type 0) around the web home page: on a pad the pad frame (top bar, the web
 * home, the audio/video check), on a phone the day's schedule docked under the web home.
 */
public class HomeMainFragment extends MultiScreenBaseFragment<ViewModelListener, MultiScreenViewModel> {
    public static final String TAG = "HomeMainFragment";
    protected static final String KEY_URL = "url";
    protected static final String KEY_SID = "sid";
    protected static final String KEY_UA = "ua";

    /**
     * The values go into the arguments bundle rather than fields, so a fragment the system
     * recreates still has them.
     */
    public static HomeMainFragment newInstance(String url, String wpsSid, String ua) {
        HomeMainFragment fragment = new HomeMainFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_SID, wpsSid);
        args.putString(KEY_UA, ua);
        fragment.setArguments(args);
        return fragment;
    }

    /** The holders keep no state of their own in a view model. */
    @Override
    public Class<MultiScreenViewModel> getViewModelClass() {
        return null;
    }

    @Override
    public int getLayout() {
        return isPad ? R.layout.meetingsdk_home_main_pad : R.layout.meetingsdk_home_main_phone;
    }

    @Override
    public ViewModelListener getPadViewHolder(View viewRoot) {
        // requireArguments throws IllegalStateException when the fragment was created without
        // newInstance and so has no arguments.
        Bundle args = requireArguments();
        return new HomeMainPadViewHolder(this, getActivity(), getChildFragmentManager(), mCallback, mFragmentCallback, viewRoot,
                args.getString(KEY_URL), args.getString(KEY_SID), args.getString(KEY_UA));
    }

    @Override
    public ViewModelListener getPhoneViewHolder(View viewRoot) {
        // The phone holder is given no url, sid or user-agent.
        return new HomeMainPhoneViewHolder(this, getActivity(), getChildFragmentManager(), viewRoot, mCallback, mFragmentCallback);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A null holder, or one that does not implement IHomeViewHolder, gets nothing. Any
        // orientation other than portrait, including undefined, is reported as not portrait.
        if (viewHolder instanceof IHomeViewHolder) {
            ((IHomeViewHolder) viewHolder).handleScreenChange(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }
}
