/*
 * Contract for booking view holders: on top of ViewModelListener it receives configuration
 * changes, created-view data, the participant list for the pad adapter, and orientation switches.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import android.content.res.Configuration;

import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad.MeetingPadBookingAdapter;

import java.util.List;

import app.meeting.fragment.ViewModelListener;

public interface IMeetingBookingViewHolder extends ViewModelListener {
    /**
     * 屏幕旋转
     */
    public void onConfigurationChanged(Configuration newConfig);

    @Override
    public void onViewCreated(Object data);

    public void setJoinerList(List<MeetingPadBookingAdapter.MeetingJoinerBean> list);

    public void handleScreenChange(boolean isLandscape);
}
