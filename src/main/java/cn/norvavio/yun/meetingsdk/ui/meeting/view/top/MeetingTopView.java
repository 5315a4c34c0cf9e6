/*
 * Runs the top title bar of the meeting screen. It binds the bar's widgets, sends taps to the
 * engine's click callback, shows the clock and battery, and runs a once-per-second
 * meeting-duration timer. onCreate takes the engine as click callback, reads the client callback
 * and creates a view model that observes this view. onViewCreated registers the battery receiver,
 * and onDestroy stops the timer, unregisters the receiver and unregisters the view model from the
 * engine's RTC callbacks. Timer ticks run on a background thread and hand the formatted elapsed
 * time to a main-looper Handler, which updates the duration text, the engine's doc time view and
 * the clock in one pass.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.top;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.widget.BatteryView;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface.IMeetingClickCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.top.MeetingTopViewModel;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.battery.BatteryReceiver;

public class MeetingTopView extends MeetingTopBaseView implements View.OnClickListener, ITopViewUpdateInterface {
    private static final String TAG = "MeetingTopView";


    public View vTitleBar;
    public View vStatusbarContainer;
    public TextView tvSystemTime;
    public TextView tvBatteryNumber;
    public BatteryView vBattery;
    public TextView ivBack;
    public View vTitleContent;
    public ImageView ivShowMeetingSharePanel;
    public TextView ivSwitchAudioRoute;
    public TextView ivSwitchCamera;
    public ImageView ivMinimized;
    public TextView tvMeetingDuration;
    public View tvRecording;
    public View tvOverMeeting;
    public TextView tvAccessCode;
    public View vAccesscodeContainer;
    public TextView tvTitle;

    private IMeetingClickCallback clickCallback;

    private MeetingTopViewModel topViewModel;
    private IWebMeetingCallback mCallback;

    private Timer meetingTimer;
    private BatteryReceiver mBatteryReceiver;
    /**
     * 24-hour clock text for tvSystemTime. It is used only inside the main-looper handler, so it
     * is updated only while the duration timer is ticking.
     */
    private final SimpleDateFormat mHourMinSimpleDateFormat = new SimpleDateFormat("HH:mm");
    private static final int LONG_PRESS_WHAT = 19;
    private static final int WHAT_DELAY_TIME = 3000;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar container, which holds the clock and battery, shows only in landscape.
        // This reads the current resources configuration rather than newConfig.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            vStatusbarContainer.setVisibility(View.VISIBLE);
        } else {
            vStatusbarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the engine does not implement IMeetingClickCallback, clickCallback stays null and
        // onClick does nothing beyond resetting the full-screen handler.
        if (mEngine instanceof IMeetingClickCallback){
            clickCallback = (IMeetingClickCallback) mEngine;
        }

        // Must run before initViews, which reads mCallback to decide whether the minimize button
        // shows.
        mCallback = MeetingSDKApp.getInstance().getClientCallback();
        // onDestroy later passes this view model to unRegisterRtcCallBack on the engine.
        topViewModel = new MeetingTopViewModel(this, mEngine);
        topViewModel.addDataObserve(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer before teardown so no further ticks post duration text for this view.
        stopChronometer();
        unregisterBatteryReceiver();
        if (mEngine!=null){
            mEngine.unRegisterRtcCallBack(topViewModel);
        }

        clickCallback=null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerBatteryReceiver();
        if (mEngine != null && mEngine.getMeetingVM() == null) {
        }
    }

    /**
     * 注册电池信息接收的广播
     */
    private void registerBatteryReceiver() {
        // Registration needs the hosting activity; while detached, no receiver is created and no
        // battery updates appear.
        if (getActivity() == null) {
            return;
        }
        // This guard keeps a second onViewCreated from registering another receiver.
        if (mBatteryReceiver == null) {
            // The receiver is handed the battery text and icon views, so they must already be
            // bound by initViews.
            mBatteryReceiver = new BatteryReceiver(tvBatteryNumber, vBattery);
            mBatteryReceiver.register(getActivity());
        }
    }

    /**
     * 停止计时器
     */
    private void stopChronometer() {
        if (meetingTimer != null) {
            meetingTimer.cancel();
            meetingTimer = null;
        }
    }

    /**
     * 反注册电池信息接收的广播
     */
    private void unregisterBatteryReceiver() {
        // Errors from unregistering are printed and swallowed so onDestroy still finishes.
        try {
            if (getActivity() == null) {
                return;
            }
            if (mBatteryReceiver != null) {
                mBatteryReceiver.unregister(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_layer_video_title_bar;
    }

    @Override
    public View getIvBack() {
        return ivBack;
    }

    @Override
    public void initViews(View view) {
        vTitleBar = view.findViewById(R.id.v_title_bar);
        vStatusbarContainer = view.findViewById(R.id.v_statusbar_container);
        tvSystemTime = view.findViewById(R.id.tv_system_time);
        tvBatteryNumber = view.findViewById(R.id.tv_battery_number);
        vBattery = view.findViewById(R.id.v_battery);
        ivBack = view.findViewById(R.id.iv_back);
        ivMinimized = view.findViewById(R.id.iv_minimized);
        vTitleContent = view.findViewById(R.id.v_title_content);
        vAccesscodeContainer = view.findViewById(R.id.ll_accesscode_container);
        tvAccessCode = view.findViewById(R.id.tv_accesscode);
        ivShowMeetingSharePanel = view.findViewById(R.id.iv_show_meeting_share_panel);
        tvMeetingDuration = view.findViewById(R.id.tv_meeting_duration);
        ivSwitchAudioRoute = view.findViewById(R.id.iv_switch_audio_route);
        ivSwitchCamera = view.findViewById(R.id.iv_switch_camera);
        // The minimize button shows only when the client callback reports minimized. With no
        // callback, the layout's default visibility stands.
        if (mCallback != null) {
            ivMinimized.setVisibility(mCallback.isMeetingMinimized() ? View.VISIBLE : View.GONE);
        }
        tvOverMeeting = view.findViewById(R.id.tv_over_meeting);
        tvRecording = view.findViewById(R.id.tv_yun_record);
        tvTitle = view.findViewById(R.id.tv_accesscode_label);

        // tvTitle is bound to the access-code label view but shows the app name.
        tvTitle.setText(AppUtil.getInstance().getAppName());
    }

    @Override
    public void setListener() {
        // The audio-route button gets a listener, but its tap only resets the full-screen handler.
        // The share panel is reached by tapping vTitleContent.
        ivSwitchAudioRoute.setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        vTitleContent.setOnClickListener(this);
        ivMinimized.setOnClickListener(this);
        tvOverMeeting.setOnClickListener(this);
    }

    @Override
    public void startChronometer(long startTime, boolean reset) {
        // A zero or negative start time is ignored. When reset is false, any running timer is left
        // untouched, so the call does nothing.
        if (startTime <= 0) {
            return;
        }
        if (reset) {
            startChronometer(startTime);
        }

    }

    @Override
    public void updateAccessCode(String accessCode) {
        // Only pad devices show the access code; on phones the text view is left as is.
        if (!MeetingSDKApp.getInstance().isPad()) {
            return;
        }
        // Posting to the view's queue lets this be called from a non-UI thread.
        tvAccessCode.post(() -> {
            tvAccessCode.setText(MeetingBusinessUtil.getFormatAccessCode(accessCode));
            // The share-panel icon is visible only when an access code exists.
            if (TextUtils.isEmpty(accessCode)) {
                ivShowMeetingSharePanel.setVisibility(View.GONE);
            } else {
                ivShowMeetingSharePanel.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void notifyMeetingInfoUpdate(boolean needShow) {
        if (needShow) {
            // Only the local speaker or host gets the share panel opened. For other users,
            // needShow has no effect.
            if (mEngine != null && (getMeetingData().isLocalSpeaker()
                    || getMeetingData().isLocalUserHoster())) {
                mEngine.onClickShowMeetingSharePanel();
            }

        }
    }

    @Override
    public void updateYunRecordTextView(boolean isShow) {
        if (tvRecording != null) {
            tvRecording.post(() -> tvRecording.setVisibility(isShow ? View.VISIBLE : View.GONE));
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap resets the full-screen handler, even when no click callback is set.
        if (mEngine != null) {
            mEngine.resetFullScreenHandler();
        }
        if(clickCallback==null){
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_switch_camera) {
            clickCallback.onClickSwitchCamera();
        } else if (id == R.id.iv_switch_audio_route) {
            // audio route switching is not handled here
        } else if (id == R.id.iv_back) {
            // The back button is hidden before the back action is reported.
            ivBack.setVisibility(View.GONE);
            clickCallback.onClickBackBtn();
        } else if (id == R.id.v_title_content) {
            clickCallback.onClickShowMeetingSharePanel();
        } else if (id == R.id.iv_minimized) {
            clickCallback.onClickMeetingMinimized();
        } else if (id == R.id.tv_over_meeting) {
            // Ending the meeting goes straight to the engine rather than through clickCallback.
            mEngine.onClickOverMeetingBtn();
        }
    }



    /**
     * Replaces any running timer. The elapsed time is measured from baseTimer, an epoch time in
     * milliseconds.
     */
    private void startChronometer(long baseTimer) {
        stopChronometer();
        // A new handler is created for each start and bound to the main looper, so all UI writes
        // happen on the main thread.
        final Handler startTimehandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String str = (String) msg.obj;
                if (tvMeetingDuration != null) {
                    tvMeetingDuration.setText(str);
                }
                if (mEngine != null){
                    mEngine.updateDocTimeView(str);
                }
                if (tvSystemTime != null) {
                    tvSystemTime.setText(mHourMinSimpleDateFormat.format(Calendar.getInstance().getTime()));
                }
            }
        };
        // stopChronometer has just cleared the field, so each start creates a fresh Timer.
        if (meetingTimer == null) {
            meetingTimer = new Timer();
        }

        // Fixed-rate schedule: the first tick fires at once, then one every 1000 ms.
        meetingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Once stopChronometer has cleared the field, the task cancels itself. The current
                // tick still runs to the end.
                if (meetingTimer == null) {
                    cancel();
                }
                if (startTimehandler != null) {
                    // Drops any undelivered earlier tick so that only the newest time is shown.
                    startTimehandler.removeCallbacksAndMessages(null);
                }
                long curTimer = Calendar.getInstance().getTimeInMillis();
                // 时间差，单位秒
                long intervalTimer = (curTimer - baseTimer) / 1000;
                int hour = (int) (intervalTimer / 3600);
                int minute = (int) (intervalTimer % 3600 / 60);
                int second = (int) (intervalTimer % 60);
                String time = new DecimalFormat("00").format(hour) + ":"
                        + new DecimalFormat("00").format(minute) + ":"
                        + new DecimalFormat("00").format(second);
                // Under one hour the zero hour is cut off. For example, 125 s becomes "00:02:05"
                // and then "02:05".
                if (time.startsWith("00:")) {
                    time = time.replaceFirst("00:", "");
                }
                Message msg = startTimehandler.obtainMessage(0, time);
                startTimehandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    @Override
    public View getShareInfoPanelAnchorView() {
        // No anchor view is offered for the share info panel.
        return null;
    }

    @Override
    public void handleEvent(String eventType, Map<String, Object> map) {

    }
}
