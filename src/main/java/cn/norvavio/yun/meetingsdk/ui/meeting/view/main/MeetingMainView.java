/*
 * Hosts a meeting screen: newInstance packs the url, sid, ua and optional bill data into
 * arguments, onCreateAfter builds a MeetingEngine and enters the meeting, and onCreateViewAfter
 * picks a pad or phone view manager, hands it to the engine and then starts its actions. The
 * engine is the shared state that the back, fold-screen, permission, resume, close and destroy
 * paths all consult, and most of them check it for null first. onCreateAfter must run before
 * onCreateViewAfter, because the latter uses the engine without a check.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.norvavio.yun.meetingbase.bean.TimeBillBatchData;
import cn.norvavio.yun.meetingbase.util.AudioUtils;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.JoinMeetingCostTimeHelper;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.TimeTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.pad.MeetingPadViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.phone.MeetingPhoneViewManager;
import cn.norvavio.yun.meetingsdk.web.IWebMeeting;

public class MeetingMainView extends MeetingMainViewBase {

    private static final String TAG = "MeetingMainView";

    /**
     * The url, sid and ua keys are always written, even when their values are null, while
     * time_bill_batch is only added when bill data is given.
     */
    public static MeetingMainView newInstance(final String url, final String sid, final String ua, TimeBillBatchData timeBillBatchData) {
        final MeetingMainView meetingMainView = new MeetingMainView();
        final Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("sid", sid);
        args.putString("ua", ua);
        if (timeBillBatchData != null) {
            args.putSerializable("time_bill_batch", timeBillBatchData);
        }
        meetingMainView.setArguments(args);
        return meetingMainView;
    }

    @Override
    public void onBackPressed() {
        // Both the system back press and the on-screen back click end up in the top-bar back
        // handler, so there is a single exit path.
        onTopBackBtnClick();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {

        // Timing is reset before the join-cost timer starts and before the first mark, so the
        // marks only cover this meeting entry.
        TimeTool.getInstance().reset();
        JoinMeetingCostTimeHelper.getInstance().start(meetingUrl);
        TimeTool.getInstance().mark("meetingMainView -> onCreate");
        setScreenLandscape(false);

        // The engine is created here, before onCreateViewAfter runs, because that method calls it
        // without a null check.
        engine = new MeetingEngine(getActivity(), this, getChildFragmentManagerWrap(), mCallback, timeBillBatchData);
        engine.enterMeeting(meetingUrl, wpsSid, meetingUA);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        setDefaultInputSoftMethod();

        initDurationHandlers();

        registerNetWorkReceiver();
    }

    @Override
    public void onCreateViewAfter(View view) {
        TimeTool.getInstance().mark("meetingMainView -> onCreateView");
        // The engine gets its view manager before the views are initialised and before the proxy
        // is fetched, and doAction runs last, once everything is wired.
        meetingViewManager = generateViewManager();
        engine.initView(meetingViewManager);
        initViews(view);

        meetingActionProxy = engine.getMeetingProxy();

        engine.doAction();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            engine.destroyMeeting();
        }
    }


    /**
     * A pad layout is chosen when the app reports a pad device, otherwise a phone layout. It is
     * called again on fold-screen events so the choice is re-evaluated.
     */
    public MeetingViewManager generateViewManager() {
        MeetingViewManager viewManager;
        if (MeetingSDKApp.getInstance().isPad()) {
            viewManager = new MeetingPadViewManager(this);
        } else {
            viewManager = new MeetingPhoneViewManager(this);
        }
        return viewManager;
    }

    public String getMeetingUrl(){
        return meetingUrl;
    }

    @Override
    public IWebMeeting setDebug(boolean debug){
        return null;
    }

    @Override
    public void handleFoldScreenEvent() {
        super.handleFoldScreenEvent();

        if (engine != null) {
            // A fresh manager is built, so isPad is checked again, and the engine reloads its
            // views with it. Nothing is rebuilt before the engine exists.
            meetingViewManager = generateViewManager();
            engine.reloadView(meetingViewManager);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (engine != null) {
            engine.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Returns true only when an engine exists, the local user is in the meeting and the external
     * leave call did not throw. Every other outcome logs and returns false.
     */
    public boolean closeMeeting(){
        try {
            LogUtil.d(TAG, "closeMeeting");
            if (engine == null){
                LogUtil.d(TAG, "closeMeeting engine is null return false");
                return false;
            }

            if (!isMeetingProcess()){
                LogUtil.d(TAG, "closeMeeting meeting no process return false");
                return false;
            }

            engine.handlerLeaveMeetingForExternal();
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }

        LogUtil.d(TAG, "closeMeeting meeting have exception return false");
        return false;
    }

    /**
     * Missing meeting data counts as not being in a meeting.
     */
    private boolean isMeetingProcess() {
        MeetingDataBase data = getMeetingData();
        if (data == null){
            return false;
        }

        return data.inMeeting;
    }

    /**
     * 若会议音频路由与设备当前路由不一致，则重新设置；扬声器未打开时给出提示
     */
    @Override
    public void onResume() {
        super.onResume();
        TimeTool.getInstance().mark("meetingMainView -> onResume()");
        // Audio is left untouched when the local user is not using an audio device.
        if (!getMeetingData().isLocalUsedAudioDevice()) {
            return;
        }

        // The route is reapplied only after the first audio setup has happened, and only when the
        // route stored by the meeting differs from the mode the device currently reports.
        if (engine != null && getActivity() != null && !getMeetingData().isFirstTimeSetAudio &&
                (engine.getMeetingVM().getAudioRoute() != AudioUtils.getModel(getActivity().getApplicationContext())) &&
                getMeetingData() != null && getMeetingData().getLocalUser() != null &&
                getMeetingData().isLocalUsedAudioDevice()) {
            engine.getMeetingVM().setAudioRouteStatus(engine.getMeetingVM().getAudioRoute(), 0);
        }
        // Any speaker status other than 2 shows the tip, and this happens on every resume.
        if (engine != null && engine.getMeetingVM().getSpeakerStatus() != 2) {
            ToastUtil.showCenterToast(R.string.meetingsdk_speaker_phone_close_tip);
        }

    }
}
