/*
 * Holds the today page's state in three LiveData values: the date label, the sorted list of
 * meetings, and whether the last reload succeeded. initData and onRefreshData both compute today's
 * window in epoch seconds and request the schedules for it. The clicks resolve a row position
 * against the current list, then open the detail page or enter the meeting. The requests are
 * tagged with this view model, so onCleared cancels any still running.
 */
package cn.norvavio.yun.meetingsdk.ui.home.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.home.bean.HomePageListBean;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.util.meeting.MeetingEnterResultCB;
import cn.norvavio.yun.meetingsdk.util.meeting.MeetingEnterUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The "today" schedule: today's date, the meetings on the user's calendar today (in the calendar
 * groups shown), and whether the last reload worked; opening a meeting's detail or joining it.
 */
public class HomeMainScheduleTodayViewModel extends ViewModel {
    private static final String TAG = "HomeMainScheduleTodayViewModel";

    private final MutableLiveData<String> curTime = new MutableLiveData<>();
    private final MutableLiveData<List<HomePageListBean>> listData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshFinishCtr = new MutableLiveData<>();

    public LiveData<String> getCurTime() {
        return curTime;
    }

    public LiveData<List<HomePageListBean>> getListData() {
        return listData;
    }

    public LiveData<Boolean> getRefreshFinishCtr() {
        return refreshFinishCtr;
    }

    public void initData() {
        onRefreshData();
    }

    /** Today's date and meetings, read again (the day may have changed). */
    public void onRefreshData() {
        Calendar day = Calendar.getInstance();
        // Month, day and weekday name, formatted in Chinese whatever the device locale.
        curTime.postValue(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(day.getTime()));
        // The calendar is moved back to local midnight, so start is today's first second in epoch
        // seconds. The window ends 86400 s later (24 × 3600), a fixed length even on a day of a
        // clock change.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis() / 1000;
        ApiServer.getInstance().getSchedules(start, start + 24 * 3600, new HttpCallback<List<HomePageListBean>>() {
            @Override
            public void onSucceed(int what, List<HomePageListBean> response) {
                // A null response becomes an empty list. The copy keeps the sort from touching the
                // response's own list.
                List<HomePageListBean> list = response == null ? new ArrayList<>() : new ArrayList<>(response);
                // Ascending by start time in seconds, so row positions follow the day's order;
                // onClickItem and onClickJoin index the same list.
                Collections.sort(list, Comparator.comparingLong(item -> item.start_time));
                listData.postValue(list);
                // Posted after the list, so an observer of the finish flag sees it after the new
                // rows. On failure only false is posted and the old list stays.
                refreshFinishCtr.postValue(true);
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                LogUtil.e(TAG, "getSchedules failed " + errorCode + " " + errorMsg);
                refreshFinishCtr.postValue(false);
            }
        }, this);
    }

    private HomePageListBean item(int position) {
        List<HomePageListBean> list = listData.getValue();
        // Null when no list has arrived yet or the position is outside it; for example, position 3
        // with three rows gives null.
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    /** Opens the meeting's detail page (type 10) on the day shown. */
    public void onClickItem(MeetingViewModel meetingViewModel, int position) {
        HomePageListBean item = item(position);
        IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
        if (item == null || fragmentCallback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("access_code", item.access_code);
        bundle.putInt("schedule_id", item.schedule_id);
        bundle.putInt("group_id", item.team_id);
        // start_time is in seconds and is sent in milliseconds, ×1000.
        bundle.putLong("whichDayTime", item.start_time * 1000);
        fragmentCallback.showFragment(10, "", bundle);
    }

    /** Joins the meeting with the switches the pre-meeting check kept. */
    public void onClickJoin(MeetingViewModel meetingViewModel, int position) {
        HomePageListBean item = item(position);
        if (item == null) {
            return;
        }
        new MeetingEnterUtil(MeetingSDKApp.getInstance().getFragmentCallback(), new MeetingEnterResultCB() {
            @Override
            public void enterSuccess() {
                LogUtil.d(TAG, "joined " + item.access_code);
            }

            @Override
            public void enterFail(String reason) {
                MeetingSDKApp.getInstance().callBackEnterMeetingFailState(-1, reason);
            }

            @Override
            public void enterBlock(String reason) {
                LogUtil.d(TAG, "join " + item.access_code + " blocked: " + reason);
            }
        }).enterMeetingParamsInt(item.access_code, item.meeting_url, "",
                meetingViewModel == null ? null : meetingViewModel.getPreSwitchConfig().getValue());
    }

    @Override
    protected void onCleared() {
        // Cancels every request tagged with this view model, so no callback posts to a cleared
        // model.
        MeetingCommonHttpManager.getInstance().cancelTag(this);
    }
}
