/*
 * Builds TV-link commands and sends them as Gson JSON through the MeetingWebSocketManager passed
 * in at construction. There are two message shapes. RequestCommonCommand carries a command name
 * and an args map and is used for listen, relisten and unlisten. TVRequestCommonMsgBean carries an
 * event name, the phone's device id as sender and a recipient list, and is used for messages meant
 * for TVs. The public senders first check isConnected and return without sending when it is false,
 * and then pass through sendCommand, which serializes the message and reports a boolean.
 * Recipients come from a parameter, from the current TV device info, or from all linked TVs.
 */
package cn.norvavio.yun.meetingsdk.tvlink.socket;

import cn.norvavio.yun.meeting.common.bean.server.TVControllerConfig;
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestCommonCommand;
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.tvlink.bean.TVRequestCommonMsgBean;
import cn.norvavio.yun.meetingsdk.tvlink.bean.TVUserInfoBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * socket 发送TV消息
 */
public class TVWebSocketApiHelper {

    private static final String TAG = "TVWebSocketApiHelper";

    /**
     * May be null; isConnected then reports false and sendCommand returns false.
     */
    private MeetingWebSocketManager webSocketManager;

    /**
     * One Gson instance is reused for every outgoing message.
     */
    private Gson mGson = new Gson();

    public TVWebSocketApiHelper(MeetingWebSocketManager webSocket) {
        this.webSocketManager = webSocket;
    }

    /**
     * @return 是否已连接
     */
    public boolean isConnected() {

        // The null check runs first, so isConnected is never called on a null manager.
        boolean result = webSocketManager != null && webSocketManager.isConnected();
        LogUtil.d(TAG, "isConnected | result = " + result);
        return result;
    }


    /**
     * 监听 绑定指令
     *
     * @param code
     */
    public void requestListenDevice(String code) {
        // When not connected the request is dropped, and because the method returns void the
        // caller cannot tell.
        if (!isConnected()) {
            return;
        }

        // Args hold the bind code plus the current user's name and avatar, read from MeetingSDKApp
        // at send time.
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "listen-device";
        // The following puts cast args to HashMap, which works because a HashMap is assigned here;
        // the order of these steps must stay this way.
        requestCommonCommand.args = new HashMap<>();
        ((HashMap<String, Object>) requestCommonCommand.args).put("code", code);
        ((HashMap<String, Object>) requestCommonCommand.args).put("user_name", MeetingSDKApp.getInstance().getUserName());
        ((HashMap<String, Object>) requestCommonCommand.args).put("user_avatar", MeetingSDKApp.getInstance().getUserAvatar());
        // The boolean from sendCommand is ignored, so a failed send leaves only a log entry.
        sendCommand(requestCommonCommand);
    }

    /**
     * 发送 重新监听设备指令
     */
    public void requestReListenDevice(String deviceId) {
        if (!isConnected()) {
            return;
        }

        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        // Relisten and unlisten identify the TV by device_id, whereas listen uses the bind code.
        requestCommonCommand.command = "relisten-device";
        requestCommonCommand.args = new HashMap<>();
        ((HashMap<String, Object>) requestCommonCommand.args).put("device_id", deviceId);

        sendCommand(requestCommonCommand);
    }

    /**
     * 发送 取消监听设备指令
     */
    public void requestUnListenDevice(String deviceId) {
        if (!isConnected()) {
            return;
        }
        RequestCommonCommand requestCommonCommand = new RequestCommonCommand();
        requestCommonCommand.command = "unlisten-device";
        requestCommonCommand.args = new HashMap<>();
        ((HashMap<String, Object>) requestCommonCommand.args).put("device_id", deviceId);

        sendCommand(requestCommonCommand);
    }

    /**
     * 发送 手机终端取消链接TV指令
     */
    public void sendCancelLink(String deviceId) {

        if (!isConnected()) {
            // Unlike the other senders, this one tells the user about the missing connection with
            // a toast.
            ToastUtil.showCenterToast("网络错误");
            return;
        }
        TVRequestCommonMsgBean commandCommon = new TVRequestCommonMsgBean();
        commandCommon.event = "tv-cancel-link";
        // The sender is this phone's device id, and the recipient list holds only the given TV.
        commandCommon.from = MeetingSDKApp.getInstance().getDeviceId();
        List<String> to = new ArrayList<>();
        to.add(deviceId);
        commandCommon.to = to;
        sendCommand(commandCommon);
    }

    /**
     * Accepts any object Gson can serialize. It returns false when there is no manager, or when
     * serializing or sending throws, which is logged; otherwise it returns what
     * sendWebSocketMessage returns. It does not check isConnected itself.
     */
    public <T> boolean sendCommand(T commonCommand) {
        if (webSocketManager == null) {
            return false;
        }
        boolean result;
        try {
            String msg = mGson.toJson(commonCommand);
            result = webSocketManager.sendWebSocketMessage(msg);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 公共指令发送
     */
    public void sendCommonEvent(String event, HashMap<String, Object> args) {
        // The message is skipped when no TV device info is stored, because that info supplies the
        // only recipient.
        TVDeviceInfoBean.DataBean bean = MeetingSDKApp.getInstance().getTVDeviceInfo();
        if (bean == null) {
            return;
        }
        if (!isConnected()) {
            return;
        }
        // Exceptions thrown while building or sending are caught here and only printed.
        try {
            TVRequestCommonMsgBean commandCommon = new TVRequestCommonMsgBean();
            commandCommon.event = event;
            commandCommon.from = MeetingSDKApp.getInstance().getDeviceId();
            List<String> to = new ArrayList<>();
            // Sends only to the deviceId in the current TV device info.
            to.add(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId);
            commandCommon.to = to;
            commandCommon.args = args;

            sendCommand(commandCommon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控件指令发送
     */
    public void sendConfigEvent(String event, TVControllerConfig controllerConfig) {
        // Same flow as sendCommonEvent, except that args is the TVControllerConfig object, which
        // is serialized as a nested JSON object.
        TVDeviceInfoBean.DataBean bean = MeetingSDKApp.getInstance().getTVDeviceInfo();
        if (bean == null) {
            return;
        }
        if (!isConnected()) {
            return;
        }
        try {
            TVRequestCommonMsgBean commandCommon = new TVRequestCommonMsgBean();
            commandCommon.event = event;
            commandCommon.from = MeetingSDKApp.getInstance().getDeviceId();
            List<String> to = new ArrayList<>();
            to.add(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId);
            commandCommon.to = to;
            commandCommon.args = controllerConfig;

            sendCommand(commandCommon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送 手机主动关闭TV事件
     */
    public void sendDisconnectTV(String deviceId) {

        if (!isConnected()) {
            return;
        }

        TVRequestCommonMsgBean commandCommon = new TVRequestCommonMsgBean();
        // Sent to the single TV given by deviceId.
        commandCommon.event = "tv-disconnect";
        commandCommon.from = MeetingSDKApp.getInstance().getDeviceId();
        List<String> to = new ArrayList<>();
        to.add(deviceId);
        commandCommon.to = to;
        sendCommand(commandCommon);
    }

    /**
     * 发送 手机发送TV离开会议命令
     */
    public void sendLeaveMeeting() {

        if (!isConnected()) {
            return;
        }

        TVRequestCommonMsgBean commandCommon = new TVRequestCommonMsgBean();
        // The event string is used exactly as written.
        commandCommon.event = "tv-leaven-meeting";
        commandCommon.from = MeetingSDKApp.getInstance().getDeviceId();
        List<String> to = new ArrayList<>();
        // The message goes to every linked TV; with no linked TVs it is still sent with an empty
        // to list.
        for (TVDeviceInfoBean.DataBean tvDevice : MeetingSDKApp.getInstance().getLinkedTVDevices()) {
            to.add(tvDevice.deviceId);
        }
        commandCommon.to = to;
        sendCommand(commandCommon);
        LogUtil.i(TAG, "手机发送TV离开会议");

    }


    /**
     * 发送 手机发送TV开启会议命令
     */
    public void sendStartMeeting(TVUserInfoBean.DataBean dataBean) {
        if (!isConnected()) {
            return;
        }
        TVRequestCommonMsgBean commandCommon = new TVRequestCommonMsgBean();
        commandCommon.event = "tv-start-meeting";
        commandCommon.from = MeetingSDKApp.getInstance().getDeviceId();
        List<String> to = new ArrayList<>();
        for (TVDeviceInfoBean.DataBean tvDevice : MeetingSDKApp.getInstance().getLinkedTVDevices()) {
            to.add(tvDevice.deviceId);
        }
        commandCommon.to = to;
        // The user info is serialized under its annotated snake_case keys, such as user_id and
        // meeting_url.
        commandCommon.args = dataBean;
        sendCommand(commandCommon);
        LogUtil.i(TAG, "手机发送TV开启会议");
    }

    /**
     * 发送 手机发送给TV的用户信息
     */
    public void sendUserInfo(TVUserInfoBean.DataBean dataBean,String kickToDeviceId) {
        if (!isConnected()) {
            return;
        }
        TVRequestCommonMsgBean commandCommon = new TVRequestCommonMsgBean();
        commandCommon.event = "tv-user-info";
        commandCommon.from = MeetingSDKApp.getInstance().getDeviceId();
        List<String> to = new ArrayList<>();
        // Unlike sendStartMeeting, this targets only the device given by the second parameter, not
        // every linked TV.
        to.add(kickToDeviceId);
        commandCommon.to = to;
        commandCommon.args = dataBean;
        sendCommand(commandCommon);

    }

}
