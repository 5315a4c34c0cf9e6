/*
 * Turns TV-link websocket events into SDK state changes and listener calls.
 * MeetingOutSocketCommonCallBack receives the socket callbacks and checks each event for null.
 * Device-info and switch events update the device info held by MeetingSDKApp, and for camera,
 * microphone and speaker also the matching entry in the linked device list. They then call the
 * TVEventCallback listeners that TVWebSocketManager holds as SoftReferences, skipping any that
 * have been cleared. Connection events are passed on to TVWebSocketManager. A TV join event stores
 * the TV user id, updates the dialogs and then force-closes the socket.
 */
package cn.norvavio.yun.meetingsdk.tvlink;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meeting.common.bean.server.TVConnectEventBean;
import cn.norvavio.yun.meeting.common.bean.server.TVControllerConfig;
import cn.norvavio.yun.meeting.common.bean.server.TVControllerConfigEventBean;
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceOfflineBean;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSCommonCallBackAdapter;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.eventbus.CloseDialog;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketManager;
import cn.norvavio.yun.meetingsdk.tvlink.ui.WaitTvEnterBottomSheet;
import cn.norvavio.yun.meetingsdk.tvlink.ui.WaitTvEnterDialog;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

import java.lang.ref.SoftReference;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class TVSocketEventUtil {

    /**
     * Used as the log tag and also as the payload of the CloseDialog event posted when the TV
     * joins a meeting.
     */
    public static final String TV_WS_CALLBACK_TAG = "TVWebSocketMessageCallback";

    /**
     * Replaces the whole stored deviceConfig with the event's config and then passes audioRouting
     * to listeners. Unlike the camera, microphone and speaker handlers, it leaves the linked
     * device list unchanged. With no device info it returns before any listener is called.
     */
    private static void switchTVAudioRoute(TVControllerConfig deviceConfig) {
        LogUtil.d(TV_WS_CALLBACK_TAG, "switchTVAudioRoute");
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() == null) {
            return;
        }
        // Because the whole object is swapped in, TVConfig.getTvControllerConfig returns this
        // event's config from now on.
        MeetingSDKApp.getInstance().getTVDeviceInfo().deviceConfig = deviceConfig;

        // A listener whose referent has been collected yields null from get() and is skipped; the
        // list itself is not pruned here.
        for (SoftReference<TVEventCallback> callback : TVWebSocketManager.getInstance().getEventCallbackTV()) {
            TVEventCallback tvEventCallback = callback.get();
            if (tvEventCallback != null) {
                tvEventCallback.onTVAudioRouteEvent(deviceConfig.audioRouting);
            }
        }
        String debugMsg = "更新麦克风输出设备：" + deviceConfig.audioRouting;
        ToastUtil.showToastDebug(debugMsg);
    }

    private static void switchTVCamera(TVControllerConfig deviceConfig) {
        LogUtil.d(TV_WS_CALLBACK_TAG, "switchTVCamera");
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() == null) {
            return;
        }
        MeetingSDKApp.getInstance().getTVDeviceInfo().deviceConfig = deviceConfig;

        // Finds the linked device with the same deviceId (Objects.equals, so two null ids also
        // match) and copies only cameraSwitch into it; break stops after the first match.
        for (TVDeviceInfoBean.DataBean bean : MeetingSDKApp.getInstance().getLinkedTVDevices()) {
            if(Objects.equals(deviceConfig.deviceId,bean.deviceId)){
                bean.deviceConfig.cameraSwitch = deviceConfig.cameraSwitch;
                break;
            }
        }

        for (SoftReference<TVEventCallback> callback : TVWebSocketManager.getInstance().getEventCallbackTV()) {
            TVEventCallback tvEventCallback = callback.get();
            // WebMeetingWrap listeners are left out for camera events only; the other switch
            // events still reach them.
            if (tvEventCallback != null&& !(tvEventCallback instanceof WebMeetingWrap)) {
                tvEventCallback.onTVCameraConfigEvent(deviceConfig.cameraSwitch);
            }
        }
        ToastUtil.showToastDebug("TV控制摄像头指令：" + deviceConfig.cameraSwitch);
    }

    private static void switchTVMicrophone(TVControllerConfig deviceConfig) {
        LogUtil.d(TV_WS_CALLBACK_TAG, "switchTVMicrophone");
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() == null) {
            return;
        }
        // The stored config and the linked list change only when audioSwitch equals 1; for any
        // other value they stay as they were.
        if (deviceConfig.audioSwitch == 1) {
            MeetingSDKApp.getInstance().getTVDeviceInfo().deviceConfig = deviceConfig;

            for (TVDeviceInfoBean.DataBean bean : MeetingSDKApp.getInstance().getLinkedTVDevices()) {
                if(Objects.equals(deviceConfig.deviceId,bean.deviceId)){
                    bean.deviceConfig.microphoneSwitch = deviceConfig.microphoneSwitch;
                    break;
                }
            }
        }
        // Listeners get the microphone value whatever audioSwitch is, so they can be told about a
        // change that was not stored.
        for (SoftReference<TVEventCallback> callback : TVWebSocketManager.getInstance().getEventCallbackTV()) {
            TVEventCallback tvEventCallback = callback.get();
            if (tvEventCallback != null) {
                tvEventCallback.onTVMicroConfigEvent(deviceConfig.microphoneSwitch);
            }
        }
        ToastUtil.showToastDebug("TV控制麦克风指令：" + deviceConfig.microphoneSwitch);
    }

    private static void switchTVSpeaker(TVControllerConfig deviceConfig) {
        LogUtil.d(TV_WS_CALLBACK_TAG, "switchTVSpeaker");
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() == null) {
            return;
        }
        // Same gate as the microphone handler: state is stored only when audioSwitch equals 1,
        // while the listeners below are always called.
        if (deviceConfig.audioSwitch == 1) {
            MeetingSDKApp.getInstance().getTVDeviceInfo().deviceConfig = deviceConfig;

            for (TVDeviceInfoBean.DataBean bean : MeetingSDKApp.getInstance().getLinkedTVDevices()) {
                if(Objects.equals(deviceConfig.deviceId,bean.deviceId)){
                    bean.deviceConfig.speakerSwitch = deviceConfig.speakerSwitch;
                    break;
                }
            }
        }
        for (SoftReference<TVEventCallback> callback : TVWebSocketManager.getInstance().getEventCallbackTV()) {
            TVEventCallback tvEventCallback = callback.get();
            if (tvEventCallback != null) {
                tvEventCallback.onTVSpeakerConfigEvent(deviceConfig.speakerSwitch);
            }
        }
        ToastUtil.showToastDebug("TV控制扬声器指令：" + deviceConfig.speakerSwitch);
    }


    /**
     * Socket callback used for TV-link events; each override leaves out events that are null or
     * have no data before acting.
     */
    public static class MeetingOutSocketCommonCallBack extends MSCommonCallBackAdapter {

        @Override
        public void onDeviceInfo(TVDeviceInfoBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onDeviceInfo");
            if (event == null || event.data == null) {
                return;
            }
            // Sends user info for the reported deviceId first, then replaces the stored device
            // info with event.data, and then passes that same object to listeners.
            TVWebSocketManager.getInstance().sendUserInfo(event.data.deviceId);
            //保持更新设备信息到内存
            MeetingSDKApp.getInstance().setTVDeviceInfo(event.data);

            for (SoftReference<TVEventCallback> callback : TVWebSocketManager.getInstance().getEventCallbackTV()) {
                TVEventCallback tvEventCallback = callback.get();
                if (tvEventCallback != null) {
                    tvEventCallback.onTVDeviceInfo(event.data);
                }
            }
        }

        @Override
        public void onTVReconnect(TVConnectEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onTVReconnect");
            TVDeviceInfoBean.DataBean tvDeviceInfo = MeetingSDKApp.getInstance().getTVDeviceInfo();

            // A re-listen request is sent only when a device with a non-empty id is already known;
            // otherwise the reconnect event is ignored.
            if (tvDeviceInfo != null
                    && !TextUtils.isEmpty(tvDeviceInfo.deviceId)) {
                TVWebSocketManager.getInstance().requestReListenDevice(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId);
            }
        }

        @Override
        public void onTVConnectSuccess(TVConnectEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onTVConnectSuccess");
            TVWebSocketManager.getInstance().TVLinkSuccessEvent(false);
        }

        @Override
        public void onTVReConnectSuccess(TVConnectEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onTVReConnectSuccess");
            TVWebSocketManager.getInstance().TVReconnectSuccessEvent();
        }

        @Override
        public void onTVDisConnectSuccess(TVConnectEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onTVDisConnectSuccess");
            // Offline handling runs only when the event names a device; the server's reason is
            // passed on with it.
            if (event != null && event.data != null && !TextUtils.isEmpty(event.data.deviceId)) {
                TVWebSocketManager.getInstance().TVDeviceOffline(event.data.deviceId,true,true, event.data.reason);
            }
        }

        @Override
        public void onTVMessage(TVControllerConfigEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onTVMessage");
            if (event == null || event.data == null) {
                return;
            }
            if (MeetingSDKApp.getInstance().getTVDeviceInfo() == null) {
                return;
            }

            // The TV user id is written both into the stored device config and into TVConfig, so
            // getTvLocalUserId returns it after this event.
            MeetingSDKApp.getInstance().getTVDeviceInfo().deviceConfig.tvUserId = event.data.tvUserId;
            TVConfig.getInstance().setTvLocalUserId(event.data.tvUserId);
            String debugMsg = "TV端加入会议成功，用户id：" + event.data.tvUserId;
            ToastUtil.showToastDebug(debugMsg);

            // The dialogs are updated before the socket is force-closed.
            handleMeetingViewByCurrentStatus(event.data);
            // 进入会议，关闭websocket
            TVWebSocketManager.getInstance().forceCloseTVWebSocket(false);
        }

        @Override
        public void onMicSwitch(TVControllerConfigEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onMicSwitch");
            if (event == null || event.data == null) {
                return;
            }
            // Every switch handler below checks the event the same way before doing anything.
            switchTVMicrophone(event.data);
        }

        @Override
        public void onSpeakerSwitch(TVControllerConfigEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onSpeakerSwitch");
            if (event == null || event.data == null) {
                return;
            }
            switchTVSpeaker(event.data);
        }

        @Override
        public void onCameraSwitch(TVControllerConfigEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onCameraSwitch");
            if (event == null || event.data == null) {
                return;
            }
            switchTVCamera(event.data);
        }

        @Override
        public void onAudioRouteChange(TVControllerConfigEventBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onAudioRouteChange");
            if (event == null || event.data == null) {
                return;
            }
            switchTVAudioRoute(event.data);
        }

        @Override
        public void onDeviceOffLine(TVDeviceOfflineBean event) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutSocketCommonCallBack onDeviceOffLine");
            // Events without a device id are ignored; otherwise the phone asks to reconnect to
            // that device.
            if (event == null || event.data == null || TextUtils.isEmpty(event.data.deviceId)) {
                return;
            }
            TVWebSocketManager.getInstance().phoneReconnect(event.data.deviceId);
        }

        /**
         * Posts CloseDialog tagged with TV_WS_CALLBACK_TAG first, so that listeners can close
         * their dialogs even when no new dialog is shown.
         */
        private void handleMeetingViewByCurrentStatus(TVControllerConfig data) {
            EventBus.getDefault().post(new CloseDialog(TVSocketEventUtil.TV_WS_CALLBACK_TAG));

            // When the user is already in a meeting, only the CloseDialog post happens.
            if (MeetingSDKApp.getInstance().isInMeeting()) {
                LogUtil.d(TV_WS_CALLBACK_TAG, "inMeeting not handle ui");
                return;
            }
            // Without a host activity there is nowhere to show the prompt, so it is skipped.
            FragmentActivity hostActivity = MeetingSDKApp.getInstance().getFragmentCallback().getHostActivity();
            if (hostActivity == null) {
                return;
            }
            LogUtil.d(TV_WS_CALLBACK_TAG, "show WaitTvEnterDialog to choose enter or close");
            // Pads get a WaitTvEnterDialog and other devices a bottom sheet; both get the access
            // code and meeting URL from the TV's config.
            if (MeetingSDKApp.getInstance().isPad()) {
                WaitTvEnterDialog waitTvEnterDialog = new WaitTvEnterDialog(hostActivity);
                waitTvEnterDialog.setAccessCode(data.accessCode);
                waitTvEnterDialog.setMeetingUrl(data.meetingUrl);
                waitTvEnterDialog.show();
            } else {
                WaitTvEnterBottomSheet waitTvEnterBottomSheet = new WaitTvEnterBottomSheet();
                waitTvEnterBottomSheet.setAccessCode(data.accessCode);
                waitTvEnterBottomSheet.setMeetingUrl(data.meetingUrl);
                waitTvEnterBottomSheet.show(hostActivity.getSupportFragmentManager(), "MeetingRightSelectPanel");
            }
        }
    }
}
