/*
 * Stacks two child views: a status strip saying which linked device is using audio and video, and
 * a tip for devices that are offline or missing. setEngine stores the meeting engine and
 * subscribes to the RTC device status, the audio user, the camera user and the multi-device list,
 * all tied to the engine's view lifecycle owner. A status change rewrites the tip, and each of the
 * other three re-reads both users and redraws the strip. updateVisibility hides the whole bar only
 * when both children are gone, and reports changes to the engine and an optional listener. On a
 * pad the offline tip is shown as a toast on the engine's main view instead of in the bar.
 */
package cn.norvavio.yun.meetingsdk.multidevice.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingDataViewModel;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

import java.util.List;

/**
 * 多设备音视频使用状态和
 * 多设备断开重连状态
 */
public class MultiDeviceLinkedStatusBar extends LinearLayout implements View.OnClickListener {
    /**
     * Null until setEngine is called; while it is null, most update paths return early.
     */
    public IMeetingEngine engine;
    public View deviceStatusBar;
    public TextView statusText;
    public View offlineTipsView;
    public TextView offlineTipsText;
    /**
     * Called with the bar's new visibility, but only when updateVisibility actually changes it.
     */
    public View.OnSystemUiVisibilityChangeListener visibilityListener;

    public MultiDeviceLinkedStatusBar(Context context) {
        super(context);
        initView();
    }

    public MultiDeviceLinkedStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultiDeviceLinkedStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor, so the child view fields are set before any data arrives.
     */
    public final void initView() {
        inflate(getContext(), R.layout.meetingsdk_layout_multi_device_bar, this);
        deviceStatusBar = findViewById(R.id.view_multi_device_status_bar);
        statusText = deviceStatusBar.findViewById(R.id.tv_device_link_info);
        offlineTipsView = findViewById(R.id.view_multi_device_offline_tips);
        offlineTipsText = offlineTipsView.findViewById(R.id.tv_top_warning_content);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
        // With no registered fragment callback, a click does nothing.
        if (fragmentCallback != null) {
            fragmentCallback.showFragment(12, "");
        }
    }

    public void setListener(View.OnSystemUiVisibilityChangeListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Subscribes straight away, so the engine's meeting view model and view lifecycle owner must
     * already be available.
     */
    public void setEngine(IMeetingEngine engine) {
        this.engine = engine;
        observeDeviceData();
    }

    public final void observeDeviceData() {
        IMeetingEngine engine = this.engine;
        if (engine == null) {
            return;
        }
        MeetingDataViewModel meetingVM = engine.getMeetingVM();
        if (meetingVM == null) {
            return;
        }
        meetingVM.getDataRepository().getRtcDeviceUserStatusData().observe(engine.getViewLifecycleOwner(),
                this::onRtcStatusChanged);
        // Applies the current status at once instead of waiting for the next change.
        setRTCDeviceStatusTips(getStatusTip(meetingVM.getRtcDeviceUserStatus()));
        DataEngine.INSTANCE.getDataHelper().observeAudioUser(engine.getViewLifecycleOwner(), this::onAudioChanged);
        DataEngine.INSTANCE.getDataHelper().observeCameraUser(engine.getViewLifecycleOwner(),
                this::onCameraChanged);
        DataEngine.INSTANCE.getDataHelper().observerMultiDeviceList(engine.getViewLifecycleOwner(),
                this::onMultiDeviceChanged);

        // Draws the audio/video text once from the current values.
        refreshAvStatus();
    }

    public final void refreshAvStatus() {
        LogUtil.d("LinkedDeviceStatusBar", "setDeviceAVStatus");
        // Updates that arrive while the bar is detached are dropped until a later data change.
        if (!isAttachedToWindow()) {
            return;
        }
        if (statusText == null) {
            return;
        }
        if (engine == null) {
            return;
        }
        updateDeviceStatus(
                engine.getMeetingVM().getAudioUser(),
                engine.getMeetingVM().getCameraUser()
        );
    }

    /**
     * The audio, camera and device-list handlers ignore their argument and re-read both users from
     * the view model, so the text always reflects the audio and camera users together.
     */
    private void onAudioChanged(MeetingUserBean audioBean) {
        refreshAvStatus();
    }

    private void onCameraChanged(MeetingUserBean cameraBean) {
        refreshAvStatus();
    }

    private void onRtcStatusChanged(Integer integer) {
        // A null status is only logged; the tip already shown stays as it is.
        if (integer == null) {
            LogUtil.d("LinkedDeviceStatusBar", "RtcDeviceUserStatus refresh is null");
            return;
        }
        LogUtil.d("LinkedDeviceStatusBar", "RtcDeviceUserStatus refresh is" + integer);
        setRTCDeviceStatusTips(getStatusTip(integer));

    }

    private void onMultiDeviceChanged(List deviceList) {
        refreshAvStatus();
    }

    public final void updateDeviceStatus(@Nullable MeetingUserBean audioBean,
                                         @Nullable MeetingUserBean cameraBean) {
        // Runs through ThreadManager's UI runner because it changes views.
        ThreadManager.getInstance().runOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // If either user is missing, the strip is left alone
                                                    // and only the offline tip is refreshed, unless the
                                                    // tip is already visible.
                                                    if (audioBean == null || cameraBean == null) {
                                                        if (offlineTipsView == null || offlineTipsView.getVisibility() == View.VISIBLE) {
                                                            return;
                                                        }
                                                        if (engine == null) {
                                                            return;
                                                        }
                                                        setRTCDeviceStatusTips(getStatusTip(engine.getMeetingVM().getRtcDeviceUserStatus()));
                                                        return;
                                                    }
                                                    // Without multiple devices the strip is hidden; if
                                                    // engine is null, the check is skipped and the strip
                                                    // is shown.
                                                    if (engine != null && !engine.getMeetingVM().hasMultiDevice()) {
                                                        setDeviceStatusBarVisible(false);
                                                        return;
                                                    }
                                                    setDeviceStatusBarVisible(true);
                                                    updateAvText(audioBean == null ? null : MeetingBusinessUtil.getDeviceTypeName(audioBean.getDeviceType()),
                                                            cameraBean == null ? null : MeetingBusinessUtil.getDeviceTypeName(cameraBean.getDeviceType()));
                                                }
                                            }
        );
    }


    private void setDeviceStatusBarVisible(boolean visible) {
        if (deviceStatusBar == null) {
            return;
        }
        if (visible) {
            if (deviceStatusBar.getVisibility() == View.GONE) {
                deviceStatusBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceStatusBar.getVisibility() == View.VISIBLE) {
                deviceStatusBar.setVisibility(View.GONE);
            }
        }
        updateVisibility();
    }

    private void setDeviceStatusTipsVisible(boolean visible) {
        if (offlineTipsView == null) {
            return;
        }
        if (visible) {
            if (offlineTipsView.getVisibility() == View.GONE) {
                offlineTipsView.setVisibility(View.VISIBLE);
            }
        } else {
            if (offlineTipsView.getVisibility() == View.VISIBLE) {
                offlineTipsView.setVisibility(View.GONE);
            }
        }
        updateVisibility();
    }

    /**
     * Builds the strip text from two device names. With audio "A" and video "B" it gives
     * "正在使用A音频、B视频"; with both "A" it gives "正在使用A音频、视频"; with no audio and video "B" it gives
     * "未使用音频、B视频"; with audio "A" and no video it gives "正在使用A音频、未使用视频".
     */
    public final void updateAvText(@Nullable String audio, @Nullable String video) {
        if (TextUtils.isEmpty(audio) && TextUtils.isEmpty(video)) {
            statusText.setText("未使用音频、视频");
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(audio)) {
            builder.append("正在使用").append(audio);
        } else {
            builder.append("未使用");
        }
        builder.append("音频、");
        if (!TextUtils.isEmpty(video)) {
            if (TextUtils.isEmpty(audio)) {
                builder.append(video);
            } else if (!TextUtils.equals(audio, video)) {
                builder.append(video);
            }
        } else {
            builder.append("未使用");
        }
        builder.append("视频");

        statusText.setText(builder);
    }

    /**
     * An empty content string hides the tip; any other string shows it. The pad path dereferences
     * engine, so it relies on setEngine having been called.
     */
    private void setRTCDeviceStatusTips(String content) {
        if (!isAttachedToWindow()) {
            return;
        }
        if (MeetingSDKApp.getInstance().isPad()) {
            engine.getMainView().showDeviceOfflineConnectToast(content);
            return;
        }
        if (offlineTipsText == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            offlineTipsText.setText(content);
            setDeviceStatusTipsVisible(true);
        } else {
            offlineTipsText.setText(null);
            setDeviceStatusTipsVisible(false);
        }
    }

    /**
     * Codes 1, 2 and 3 fill the offline tip with audio, video or both. Codes 7, 8 and 9 fill the
     * no-device tip with the same three labels. Any other code gives an empty string, which hides
     * the tip.
     */
    public final String getStatusTip(int rtcDeviceUserStatus) {
        switch (rtcDeviceUserStatus) {
            case 1:
                return getContext().getString(R.string.meetingsdk_multi_device_offline_tip, "音频");
            case 2:
                return getContext().getString(R.string.meetingsdk_multi_device_offline_tip, "视频");
            case 3:
                return getContext().getString(R.string.meetingsdk_multi_device_offline_tip, "音视频");
            case 7:
                return getContext().getString(R.string.meetingsdk_multi_device_no_device_tip, "音频");
            case 8:
                return getContext().getString(R.string.meetingsdk_multi_device_no_device_tip, "视频");
            case 9:
                return getContext().getString(R.string.meetingsdk_multi_device_no_device_tip, "音视频");
            default:
                return "";
        }
    }


    public final void updateVisibility() {
        // A child view that is null counts as not gone, so the bar stays visible; for example,
        // with a null tip view and a gone strip, the bar is VISIBLE.
        boolean isTipsGone = offlineTipsView != null && offlineTipsView.getVisibility() == GONE;
        boolean isStatusBarGone = deviceStatusBar != null && deviceStatusBar.getVisibility() == GONE;
        if (engine != null) {
            // Event 22 carries true unless the tip view exists and is GONE.
            engine.notifyEvent(22, !isTipsGone);
        }
        int visibility = isTipsGone && isStatusBarGone ? GONE : VISIBLE;
        // The listener fires only when the bar's visibility really changes, not on every call.
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.onSystemUiVisibilityChange(visibility);
            }
        }
    }
}
