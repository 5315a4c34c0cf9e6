package cn.norvavio.yun.meetingsdk.ui.home.phone.tvlink;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.home.HomeMainFragment;

/**
 * The phone home (the day's schedule, a meeting joined from its row) inside the start page of a
 * linked TV, which has its own title bar and may hide the home's.
 */
public class TvLinkHomeMainPhoneFragment extends HomeMainFragment {
    private boolean topBarVisible = true;

    /**
     * @param from the scene the page is opened for (the start page's "scan_start_meeting"); the
     *             page is the same in every scene of this build
     */
    public static TvLinkHomeMainPhoneFragment newInstance(String url, String wpsSid, String ua, String from) {
        TvLinkHomeMainPhoneFragment fragment = new TvLinkHomeMainPhoneFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_SID, wpsSid);
        args.putString(KEY_UA, ua);
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows or hides the home's top bar (its title and calendar filter), now or once built. */
    public void setTopBarVisible(boolean visible) {
        topBarVisible = visible;
        applyTopBar(getView());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTopBar(view);
    }

    private void applyTopBar(View root) {
        View topBar = root == null ? null : root.findViewById(R.id.ll_home_top_bar);
        if (topBar != null) {
            topBar.setVisibility(topBarVisible ? View.VISIBLE : View.GONE);
        }
    }
}
