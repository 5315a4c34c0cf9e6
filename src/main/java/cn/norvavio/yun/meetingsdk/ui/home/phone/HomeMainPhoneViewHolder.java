/*
 * Backs the phone home screen with one fragment, the day's schedule. The constructor adds that
 * fragment to the container at once, and getFragment hands it back. initView wires the filter
 * button to a calendar filter dialog. When the dialog reports a change, the activity-scoped
 * MeetingViewModel is told to refresh. Portrait changes and onViewCreated do nothing here.
 */
package cn.norvavio.yun.meetingsdk.ui.home.phone;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.meeting.fragment.BaseMeetingFragment;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenViewModel;
import cn.norvavio.yun.meetingsdk.ui.dialog.RiliFilterDialog;
import cn.norvavio.yun.meetingsdk.ui.home.IHomeViewHolder;
import cn.norvavio.yun.meetingsdk.ui.home.phone.schedule.HomeMainPhoneTodayFragment;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

/**
 * The phone home's holder: the day's schedule under the web home, with the calendar group filter;
 * a change of the groups shown reloads the schedule.
 */
public class HomeMainPhoneViewHolder extends BaseMeetingFragment implements IHomeViewHolder {
    private HomeMainPhoneTodayFragment todayFragment;

    public HomeMainPhoneViewHolder(Fragment fragment, FragmentActivity activity, FragmentManager fragmentManager, View rootView,
                                   IWebMeetingCallback callback, IFragmentCallback fragmentCallback) {
        super(fragment, activity, fragmentManager, rootView, callback, fragmentCallback);
        todayFragment = new HomeMainPhoneTodayFragment();
        // Marked visible before it is added, so the fragment counts as shown from its first
        // lifecycle call.
        todayFragment.setUserVisibleHint(true);
        // The add runs synchronously, so the fragment exists when the constructor returns; it is
        // allowed even after the host's state has been saved.
        fragmentManager.beginTransaction().add(R.id.fl_container, todayFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.iv_filter).setOnClickListener(v -> {
            if (activity == null) {
                return;
            }
            RiliFilterDialog filter = new RiliFilterDialog(activity);
            // The view model is scoped to the activity, so the schedule page sees the same refresh
            // LiveData. postValue lets the dialog's callback run on any thread.
            filter.setCallback(() -> new ViewModelProvider(activity).get(MeetingViewModel.class).getNotifyRefreshData().postValue(true));
            filter.show(v);
        });
    }

    @Override
    public void onViewCreated(MultiScreenViewModel viewModel) {
    }

    @Override
    public Fragment getFragment() {
        return todayFragment;
    }

    @Override
    public void handleScreenChange(boolean isPortrait) {
    }
}
