/*
 * Parses raw JSON text from the TV-link socket and routes it by its type field to one of four
 * handlers. Each handler decodes the same text again, into the bean that matches its command or
 * event, then posts the callback to the main thread through TVWebSocketHandler.postTask. Parsing
 * therefore happens on the caller's thread and delivery happens on the main thread. Request
 * messages are only logged. The callback must be supplied at construction.
 */
package cn.norvavio.yun.meetingsdk.tvlink.socket;

import android.text.TextUtils;

import cn.norvavio.yun.meeting.common.bean.server.NotificationFileChanged;
import cn.norvavio.yun.meeting.common.bean.server.TVConnectEventBean;
import cn.norvavio.yun.meeting.common.bean.server.TVControllerConfigEventBean;
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceOfflineBean;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseMessage;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import cn.norvavio.yun.meetingbase.bean.websocket.ErrorResponse;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import com.google.gson.Gson;

/**
 * 收发执行命令
 */
public class TVWebSocketMsgProcessor {

    /**
     * Each method receives the command or event name and the decoded object for that message type.
     */
    public interface WebSocketMessageCallback {

        void WebSocketMessageCallback_request(String command, Object object);

        void WebSocketMessageCallback_response(String command, Object object);

        void WebSocketMessageCallback_notification(String command, Object object);

        void WebSocketMessageCallback_common(String command, Object object);

    }

    private static final String TAG = "TVWebSocketMsgProcessor";

    private WebSocketMessageCallback webSocketMessageCallback;

    private Gson gson = new Gson();

    public TVWebSocketMsgProcessor(WebSocketMessageCallback callback) {
        // Failing here at construction means the posted callbacks never have to check for null.
        if (callback == null) {
            throw new RuntimeException("WebSocketMessageCallback must not be null");
        }
        webSocketMessageCallback = callback;
    }

    /**
     * 收发指令在这里处理
     */
    public void process(String msg) {
        LogUtil.i(TAG, "process msg:" + msg);
        try {
            // This first pass only reads type; the handlers parse the full text again into their
            // own classes.
            BaseMessage baseMsg = gson.fromJson(msg, BaseMessage.class);

            // A message with no type or an empty type is dropped, and unknown types reach default
            // and are dropped as well.
            if (baseMsg == null || TextUtils.isEmpty(baseMsg.type)) {
                return;
            }
            switch (baseMsg.type) {
                case "request":
                    processRequestMessage(msg);
                    break;
                case "response":
                    processResponseMessage(msg);
                    break;
                case "notification":
                    processNotificationMessage(msg);
                    break;
                case "common":
                    processCommonMessage(msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // This catches parse errors from any handler and keeps the processor working for later
            // messages; exceptions thrown inside posted Runnables happen later on the main thread
            // and are not caught here.
            e.printStackTrace();
            LogUtil.e(TAG, "json解析可能产生异常，请仔细核对bean类字段");
        }
    }

    /**
     * 处理 TV 公共消息
     */
    private void processCommonMessage(String msg) {
        // The value is final so that the posted Runnable can capture it, and exactly one switch
        // branch assigns it.
        final Object data;

        final BaseResponseMessage eventBody = gson.fromJson(msg, BaseResponseMessage.class);

        if (eventBody != null && !TextUtils.isEmpty(eventBody.command)) {
            // A nonzero errorCode is only logged; the message is still dispatched.
            if (eventBody.errorCode != 0) {
                LogUtil.e(TAG, "processResponseMessage:" + msg + ",currentThread:" + Thread.currentThread().getName());
            }

            switch (eventBody.command) {

                // These four connection-state commands fall through to one decode; for example,
                // "tv-reconnect" yields a TVConnectEventBean.
                case "tv-disconnect-succeed":
                    //tv 断开链接
                case "tv-reconnect":
                    //断线重连
                case "tv-reconnect-succeed":
                case "tv-connect-succeed":
                    //tv发送链接成功
                    data = gson.fromJson(msg, TVConnectEventBean.class);
                    break;

                // For these control-state commands the callback gets only the inner data object of
                // TVControllerConfigEventBean, which is null when the message has no data.
                case "tv.event.switch.microphone":
                case "tv.event.update.tv_user_id":
                case "tv.event.switch.camera":
                case "tv.event.notify_audio_route_change":
                case "tv.event.switch.speaker":
                    //tv 控件状态改变
                    data = gson.fromJson(msg, TVControllerConfigEventBean.class).data;
                    LogUtil.d(TAG, "接收TV发送的自定义消息_" + eventBody.command + " msg=" + msg);
                    break;
                case "device-offline":
                    data = gson.fromJson(msg, TVDeviceOfflineBean.class);
                    break;

                case "tv-device-info":
                    //tv设备信息
                    data = gson.fromJson(msg, TVDeviceInfoBean.class);
                    break;
                // Unrecognized commands pass the BaseResponseMessage itself to the callback.
                default:
                    data = eventBody;
                    break;
            }

            // The callback is deferred to the main thread and receives the captured command and
            // data.
            TVWebSocketHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    webSocketMessageCallback
                            .WebSocketMessageCallback_common(eventBody.command, data);
                }
            });
        }
    }

    private void processNotificationMessage(String msg) {
        // newMsg is used only for the log line; the callback receives the object parsed from the
        // unchanged text.
        String newMsg = msg;
        final BaseNotificationMessage baseNotificationMessage = gson.fromJson(newMsg, BaseNotificationMessage.class);

        if (baseNotificationMessage != null && !TextUtils.isEmpty(baseNotificationMessage.event)) {

            switch (baseNotificationMessage.event) {
                case "file.changed":
                    // 日志中隐藏文件地址
                    NotificationFileChanged notificationFileChanged = gson.fromJson(newMsg, NotificationFileChanged.class);
                    // The URL is replaced only in this separate copy used for logging, so
                    // baseNotificationMessage is not changed.
                    notificationFileChanged.data.fileUrl = "***";
                    newMsg = gson.toJson(notificationFileChanged);
                    break;
                default:
                    break;
            }

            LogUtil.i(TAG, "processNotificationMessage:" + newMsg + ",currentThread:" + Thread.currentThread().getName());

            TVWebSocketHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    // The callback gets the BaseNotificationMessage, not a class specific to the
                    // event.
                    webSocketMessageCallback.WebSocketMessageCallback_notification(
                            baseNotificationMessage.event, baseNotificationMessage);
                }
            });
        }
    }

    private void processRequestMessage(String msg) {
        // Request messages stop here: they are logged and never reach the callback.
        LogUtil.i(TAG, "processRequestMessage:" + msg + ",currentThread:" + Thread.currentThread().getName());

    }


    private void processResponseMessage(String msg) {
        final Object data;


        final BaseResponseMessage baseResponseMessage = gson.fromJson(msg, BaseResponseMessage.class);

        if (baseResponseMessage != null && !TextUtils.isEmpty(baseResponseMessage.command)) {
            // As with common messages, an error code is logged and the message is still delivered.
            if (baseResponseMessage.errorCode != 0) {
                LogUtil.e(TAG, "processResponseMessage:" + msg + ",currentThread:" + Thread.currentThread().getName());
            }

            switch (baseResponseMessage.command) {

                // The three listen commands are all decoded as TVDeviceOfflineBean.
                case "listen-device":
                case "relisten-device":
                case "unlisten-device":
                    data = gson.fromJson(msg, TVDeviceOfflineBean.class);
                    break;
                case "ws.connect.error":
                    //连接错误
                    data = gson.fromJson(msg, ErrorResponse.class);
                    break;
                default:
                    // Other commands pass the base response itself.
                    data = baseResponseMessage;
                    break;
            }

            TVWebSocketHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    webSocketMessageCallback.WebSocketMessageCallback_response(
                            baseResponseMessage.command, data);
                }
            });
        }
    }
}
