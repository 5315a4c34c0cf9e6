/*
 * Holds the access code and meeting URL set before it is shown. Its close button dismisses it, and
 * its enter button dismisses it and then hands both values to WaitTvEnterDialog.enter, the join
 * path the pad dialog also uses. Both values go into the saved state, so a recreated sheet keeps
 * them.
 */
package cn.norvavio.yun.meetingsdk.tvlink.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cn.norvavio.yun.meetingsdk.R;

/**
 * Phone prompt once the linked TV has entered a meeting: join it on this phone too, or close.
 */
public class WaitTvEnterBottomSheet extends BottomSheetDialogFragment {
    private String accessCode;
    private String meetingUrl;

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated sheet is a new instance on which the setters were never called, so the
        // values come back from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            accessCode = savedInstanceState.getString("accessCode");
            meetingUrl = savedInstanceState.getString("meetingUrl");
        }
        View root = inflater.inflate(R.layout.meetingsdk_wait_tv_enter, container, false);
        root.findViewById(R.id.bt_wait_tv_close).setOnClickListener(v -> dismissAllowingStateLoss());
        root.findViewById(R.id.bt_wait_tv_enter).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            WaitTvEnterDialog.enter(getActivity(), accessCode, meetingUrl);
        });
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("accessCode", accessCode);
        outState.putString("meetingUrl", meetingUrl);
    }
}
