/*
 * Shows the booking form, picking the pad or phone layout by isPad and building the matching view
 * holder. The view model's data is loaded only when the fragment is first created, not when it is
 * restored. A missing or empty argument starts a new booking through initData(), and any other
 * string goes to initData(params) so that schedule can be edited.
 */
package cn.norvavio.yun.meetingsdk.ui.booking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenBaseFragment;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.IMeetingBookingViewHolder;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad.MeetingPadBookingViewHolder;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.phone.MeetingPhoneBookingViewHolder;

/**
 * The booking form (type 15): a new meeting, or the schedule in the argument
 * "params_meeting_booking" (its detail as JSON) to edit.
 */
public class MeetingBookingFragment extends MultiScreenBaseFragment<IMeetingBookingViewHolder, MeetingBookingViewModel> {
    public static final String KEY_PARAMS = "params_meeting_booking";

    @Override
    public Class<MeetingBookingViewModel> getViewModelClass() {
        return MeetingBookingViewModel.class;
    }

    @Override
    public int getLayout() {
        // The isPad flag picks between the two form layouts.
        return isPad ? R.layout.meetingsdk_booking_pad : R.layout.meetingsdk_booking_phone;
    }

    /** The pad form, under the pad top bar of the home screens. */
    @Override
    public IMeetingBookingViewHolder getPadViewHolder(View viewRoot) {
        return new MeetingPadBookingViewHolder(this, getActivity(), getChildFragmentManager(), viewRoot, mCallback, mFragmentCallback);
    }

    @Override
    public IMeetingBookingViewHolder getPhoneViewHolder(View viewRoot) {
        return new MeetingPhoneBookingViewHolder(this, getActivity(), getChildFragmentManager(), viewRoot, mCallback, mFragmentCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On restore the load is skipped: the view model, which AndroidX keeps across
        // configuration changes, still holds the form, so it is not loaded again over it.
        if (savedInstanceState != null) {
            return;
        }
        String params = getArguments() == null ? null : getArguments().getString(KEY_PARAMS);
        // TextUtils.isEmpty treats null and "" alike, so a fragment without arguments also starts
        // a new booking.
        if (TextUtils.isEmpty(params)) {
            viewModel.initData();
        } else {
            viewModel.initData(params);
        }
    }
}
