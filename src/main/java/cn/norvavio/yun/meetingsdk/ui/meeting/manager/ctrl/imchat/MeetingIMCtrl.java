/*
 * Runs the meeting's chat from the room request to teardown. onCreateViewed starts watching the
 * meeting info. The first update that names a chat calls requestRoom, whose HTTP answer stores
 * roomInfo and binds the chat service; onServiceConnected then registers the client stub,
 * initialises the service and sends it the room as JSON. The stub hears the service on a binder
 * thread and posts each event to the main-thread handler, which updates the message list and
 * unread count and tells the listeners. The flags requested, bound, connected and destroyed, with
 * server, carry state between these steps; closeConnection undoes the binding, and resetMeeting
 * also empties the list so the room can be asked for again.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.manager.ChatMessageManager;
import app.chat.manager.ChatUserManager;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.bean.chat.ChatMessageBean;
import cn.norvavio.yun.meetingbase.bean.chat.IMRoomInfoBean;
import cn.norvavio.yun.meetingbase.common.iInterface.BoolNotifyCallback;
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.aidl.IChatIMClient;
import cn.norvavio.yun.meetingsdk.aidl.IChatIMServer;
import cn.norvavio.yun.meetingsdk.bean.chat.IMConnectStatus;
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.imkit.service.ChatImServerService;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * The meeting's chat: once the meeting's info names a chat (and the host app allows chat,
 * function 20), the meeting server hands out the chat room (IM chat id and this account's IM
 * token) and the chat service (ChatImServerService) is bound as its client: it is initialised,
 * given the room, and from then on relays the chat's history, the messages of the other members,
 * this client's sent messages and the unread count, which this controller keeps as the panel's
 * list and passes on to its listeners on the main thread.
 */
public class MeetingIMCtrl implements IMeetingIMCtrl {
    private static final String TAG = "MeetingEngine-IMCtrl";
    /** The IM app key the chat service initialises the IM core with: the meeting application's name in the service manifest. */
    static final String IM_APP_KEY = "meeting";
    /** The chat service's notice that the room's history was loaded and is being pushed. */
    static final int STATUS_HISTORY_LOADED = 202;

    private final IMeetingEngine engine;
    private final Context context;
    /**
     * Each event from the chat service is posted here, so the list and the listeners are changed
     * by those events on the main thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener that removes itself while being told does not break the loop
     * over the others.
     */
    private final List<IMeetingIMCtrlCallBack> callBacks = new CopyOnWriteArrayList<>();
    private final ChatMessageManager messageManager;
    private final ChatUserManager userManager = new ChatUserManager();
    private final Gson gson = new Gson();

    /**
     * The access code from joinMeeting, used when the meeting info brings none.
     */
    private String accessCode;
    private IMRoomInfoBean roomInfo;
    /**
     * Set in onServiceConnected and cleared by closeConnection or a disconnect; callers copy it
     * into a local first so a clear in between cannot null it mid-call.
     */
    private IChatIMServer server;
    /**
     * Keeps repeated meeting-info updates from asking for the room again; cleared when the request
     * fails and by resetMeeting.
     */
    private boolean requested;
    /**
     * What bindService returned; unbindService is called only while it is true.
     */
    private boolean bound;
    private boolean connected;
    /**
     * Set by destroyMeeting and cleared by enterMeeting; while it is set, a late room answer or
     * service connection is dropped.
     */
    private boolean destroyed;
    private String draft = "";

    private final Observer<MeetingInfoBus> meetingInfoObserver = bus -> {
        MeetingInfoBus.MeetingInfo info = bus == null ? null : bus.getData();
        // A chat id of 0 means the meeting has no chat, so nothing is asked for.
        if (info != null && info.getChatId() != 0) {
            requestRoom(info.getAccessCode());
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IChatIMServer chatServer = IChatIMServer.Stub.asInterface(binder);
            // Without a room there is nothing to configure; the binding itself stays until
            // closeConnection unbinds it.
            if (chatServer == null || roomInfo == null || destroyed) {
                LogUtil.e(TAG, "chat service gave no server");
                return;
            }
            server = chatServer;
            try {
                // The client is registered before init and config, so it is in place for whatever
                // the service reports once it has the room.
                server.registerCallback(client);
                server.init(IM_APP_KEY);
                server.config(gson.toJson(roomInfo));
            } catch (RemoteException e) {
                LogUtil.e(TAG, "chat service failed: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the handle and the connection flag are dropped; bound stays true, so
            // closeConnection still unbinds.
            server = null;
            connected = false;
        }
    };

    /** Called by the chat service on its own thread; everything is handed to the main thread. */
    private final IChatIMClient.Stub client = new IChatIMClient.Stub() {
        @Override
        public void onStatus(int status) {
            LogUtil.d(TAG, "chat service status " + status);
        }

        @Override
        public void onConnectStatus(int statusCode) {
            ui.post(() -> onConnection(statusCode));
        }

        @Override
        public void onReceived(ChatMessage message) {
            ui.post(() -> onMessageReceived(message));
        }

        @Override
        public void onReceivedMessages(List<ChatMessage> messages, int left) {
            // The page is copied on the binder thread, so the posted task works on its own list.
            List<ChatMessage> page = new ArrayList<>(messages);
            ui.post(() -> onHistoryPage(page, left));
        }

        @Override
        public void onSendSuccess(ChatMessage message) {
            ui.post(() -> onMessageSent(message));
        }

        @Override
        public void receiveUnReadCount(int count) {
            ui.post(() -> setUnReadCount(count));
        }

        @Override
        public void clearUnreadCountSuccess() {
            // A successful clear is shown as a count of 0 without asking the service again.
            ui.post(() -> setUnReadCount(0));
        }
    };

    public MeetingIMCtrl(IMeetingEngine engine, Context context) {
        this.engine = engine;
        // The application context is kept, so binding and unbinding go through the same context
        // whatever screen built the controller.
        this.context = context.getApplicationContext();
        this.messageManager = new ChatMessageManager(engine.getMeetingData());
    }

    // ---- the meeting's stages ----

    @Override
    public void enterMeeting(String meetingUrl, String wpsSid, String meetingUA) {
        // A controller reused after destroyMeeting accepts a room again.
        destroyed = false;
    }

    /** From the screen's view on, the meeting's info is watched for its chat. */
    @Override
    public void onCreateViewed() {
        // The observer may fire on each meeting-info change; the requested flag keeps this to one
        // room request.
        DataEngine.INSTANCE.getDataHelper().observeMeetingInfo(engine.getViewLifecycleOwner(), meetingInfoObserver);
    }

    @Override
    public void joinMeeting(CreateMeetingInfo result) {
        // Kept as requestRoom's fallback code; a null result clears it.
        accessCode = result == null ? null : result.access_code;
    }

    @Override
    public void joinRtcChannel() {
    }

    @Override
    public void leaveRtcChannel() {
    }

    @Override
    public void leaveMeeting() {
        // Only the service is let go; requested and the list stay, so the chat is not asked for
        // again until resetMeeting.
        closeConnection();
    }

    @Override
    public void finishMeeting() {
        closeConnection();
    }

    /** The meeting is joined again: its chat is asked for anew. */
    @Override
    public void resetMeeting() {
        closeConnection();
        requested = false;
        // Both the list and the id map are emptied; with the map left full, every message the new
        // session relays would be taken as a duplicate and dropped.
        messageManager.getMessages().clear();
        messageManager.messageById.clear();
        setUnReadCount(0);
    }

    @Override
    public void destroyMeeting() {
        closeConnection();
        // Set after closeConnection, so an HTTP answer or service connection that comes later is
        // ignored.
        destroyed = true;
        callBacks.clear();
    }

    @Override
    public void setCallBack(IMeetingIMCtrlCallBack c) {
        // A listener already registered is not added twice, so it hears each event once.
        if (c != null && !callBacks.contains(c)) {
            callBacks.add(c);
        }
    }

    @Override
    public void removeCallBack(IMeetingIMCtrlCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void setRTCCallBack(IMeetingRtcCtrl meetingRtcCtrl) {
    }

    @Override
    public void setWSSCallBack(IMeetingWSSCtrl meetingWSSCtrl) {
    }

    @Override
    public void notifyEvent(int eventType, Object param) {
    }

    // ---- the chat room and the chat service ----

    /** Asks the meeting server once for the chat room, unless the host app turned chat off. */
    private void requestRoom(String code) {
        // The meeting info's code wins: with an empty info code and joinMeeting code abc123 the
        // request uses abc123, and with both empty it returns without asking.
        String meetingCode = TextUtils.isEmpty(code) ? accessCode : code;
        if (requested || destroyed || TextUtils.isEmpty(meetingCode)) {
            return;
        }
        // Checked before requested is set, so while chat is off every later meeting-info update
        // checks again.
        if (!FunctionConfigManager.getInstance().isFuncAvailable(FunctionConfigManager.FUNCTION_CHAT)) {
            LogUtil.d(TAG, "chat is turned off");
            return;
        }
        // Set before the call, so updates that arrive while it is in flight do not send a second
        // request.
        requested = true;
        ApiServer.getInstance().getMeetingChatRoom(meetingCode, new HttpCallback<IMRoomInfoBean>() {
            @Override
            public void onSucceed(int what, IMRoomInfoBean response) {
                // A late answer or a room without chat id or token binds nothing, and requested
                // stays true.
                if (destroyed || response == null || TextUtils.isEmpty(response.chatID) || TextUtils.isEmpty(response.token)) {
                    LogUtil.e(TAG, "no chat room for this meeting");
                    return;
                }
                // Must be set before binding, because onServiceConnected returns early while
                // roomInfo is null.
                roomInfo = response;
                engine.getDataRepository().roomInfo.setValue(response);
                bindChatService();
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                LogUtil.e(TAG, "chat room refused: " + errorCode + " " + errorMsg);
                // Cleared so the next meeting-info update tries again.
                requested = false;
            }
        }, TAG);
    }

    private void bindChatService() {
        Intent intent = new Intent(context, ChatImServerService.class)
                .putExtra("MAIN_PROCESS_NAME", AppUtil.getProcessName(context));
        // BIND_AUTO_CREATE starts the service if needed; a false result means no connection will
        // come, and closeConnection then skips unbinding.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        LogUtil.d(TAG, "chat service bound: " + bound);
    }

    @Override
    public void closeConnection() {
        IChatIMServer chatServer = server;
        // Cleared first, so isReady and sendMessageToGroup see the chat as gone even if
        // unregistering fails.
        server = null;
        connected = false;
        if (chatServer != null) {
            try {
                chatServer.unregisterCallback(client);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "unregister failed: " + e.getMessage());
            }
        }
        if (bound) {
            // Cleared before unbinding, so leaveMeeting followed by finishMeeting does not unbind
            // twice.
            bound = false;
            context.unbindService(connection);
        }
    }

    // ---- what the chat service relays (main thread) ----

    private void onConnection(int statusCode) {
        IMConnectStatus status = new IMConnectStatus(statusCode);
        // A connected status counts only while the handle is held, so a status posted after
        // closeConnection does not make isReady true.
        connected = status.isConnected() && server != null;
        for (IMeetingIMCtrlCallBack callBack : callBacks) {
            if (callBack.getConnectionStatusListener() != null) {
                callBack.getConnectionStatusListener().onChanged(status);
            }
        }
        if (connected) {
            // Each connection asks for the unread count, which comes back through
            // receiveUnReadCount.
            requestUnReadCount();
        }
    }

    /** A page of the room's history; the last one (left below 0) orders and names the list. */
    private void onHistoryPage(List<ChatMessage> page, int left) {
        // Pages are added as they come, unsorted; on the last (left below 0) the whole history is
        // sorted, given the room's time separators and scanned for unnamed senders once.
        messageManager.addMessages(page);
        if (left < 0) {
            messageManager.sortMessages();
            messageManager.insertTimeSeparators(roomInfo == null ? null : roomInfo.chatID);
            fetchUnnamedSenders();
            for (IMeetingIMCtrlCallBack callBack : callBacks) {
                callBack.getUserInfoSuccess();
            }
        }
    }

    private void onMessageReceived(ChatMessage message) {
        // Null, id-less and already listed messages stop here, so listeners never hear the same
        // message twice.
        if (!addToList(message)) {
            return;
        }
        // A message from another member changes the unread count, so it is asked for again.
        requestUnReadCount();
        for (IMeetingIMCtrlCallBack callBack : callBacks) {
            if (callBack.getOnReceiveMessageListener() != null) {
                callBack.getOnReceiveMessageListener().onReceived(message, 0);
            }
        }
    }

    private void onMessageSent(ChatMessage message) {
        // A sent message whose id is already listed is neither added again nor reported.
        if (!addToList(message)) {
            return;
        }
        for (IMeetingIMCtrlCallBack callBack : callBacks) {
            if (callBack.getISendMessageCallback() != null) {
                callBack.getISendMessageCallback().onSuccess(message);
            }
        }
    }

    /** Adds a message once, after a time stamp when it came over five minutes after the last. */
    private boolean addToList(ChatMessage message) {
        if (message == null || message.getMessageId() == null || messageManager.messageById.containsKey(message.getMessageId())) {
            return false;
        }
        // The time stamp goes in first so it sits above the message in the list.
        messageManager.addTimeMessageIfNeeded(message.getSentTime(), message.getTargetId());
        messageManager.addMessage(message);
        fetchUnnamedSenders();
        return true;
    }

    /** Senders the meeting's members did not name are asked of the meeting server. */
    private void fetchUnnamedSenders() {
        List<String> ids = new ArrayList<>();
        synchronized (messageManager.getMessages()) {
            for (ChatMessageBean bean : messageManager.getMessages()) {
                // A sender is asked for only when its message has no nickname, the send id is set,
                // the user manager lacks it and it is not in this batch yet; three unnamed
                // messages from s1 give the one id s1.
                if (CommonUtil.isStrNull(bean.nickName) && CommonUtil.isStrValid(bean.sendID)
                        && userManager.getUser(bean.sendID) == null && !ids.contains(bean.sendID)) {
                    ids.add(bean.sendID);
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        userManager.fetchUsers(ids, new NotifyCallback<String>() {
            @Override
            public void success(String data) {
                // Names are filled into the list before listeners are told to show it again.
                messageManager.updateUserInfo(userManager);
                for (IMeetingIMCtrlCallBack callBack : callBacks) {
                    callBack.getUserInfoSuccess();
                }
            }
        });
    }

    private void requestUnReadCount() {
        IChatIMServer chatServer = server;
        if (chatServer == null) {
            return;
        }
        try {
            // the count comes back through receiveUnReadCount
            chatServer.getUnReadCount();
        } catch (RemoteException e) {
            LogUtil.e(TAG, "unread count failed: " + e.getMessage());
        }
    }

    private void setUnReadCount(int count) {
        // The repository is set first, then each listener with an unread callback gets the same
        // count.
        engine.getDataRepository().chatUnreadCount.setValue(count);
        for (IMeetingIMCtrlCallBack callBack : callBacks) {
            if (callBack.getLoadUnReadNumCallback() != null) {
                callBack.getLoadUnReadNumCallback().onSuccess(count);
            }
        }
    }

    // ---- IMeetingIMCtrl ----

    @Override
    public boolean isReady() {
        return connected && server != null;
    }

    @Override
    public void sendMessageToGroup(String text) {
        IChatIMServer chatServer = server;
        // Empty text or no service sends nothing; a sent message reaches the list only when
        // onSendSuccess comes back.
        if (chatServer == null || TextUtils.isEmpty(text)) {
            return;
        }
        try {
            chatServer.sendMessage(text);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "send failed: " + e.getMessage());
        }
    }

    /** The live list (changed on the main thread only), so a list view shows what is added to it on a refresh. */
    @Override
    public List<ChatMessageBean> getMessageList() {
        return messageManager.getMessages();
    }

    @Override
    public void clearAllUnReadCount() {
        IChatIMServer chatServer = server;
        if (chatServer == null || roomInfo == null) {
            return;
        }
        try {
            // The room's chat id goes over as a long, with 0L handed to CommonUtil.parseLong as
            // the default; the count drops to 0 only when clearUnreadCountSuccess comes back.
            chatServer.clearAllUnRead(CommonUtil.parseLong(roomInfo.chatID, 0L));
        } catch (RemoteException e) {
            LogUtil.e(TAG, "clear unread failed: " + e.getMessage());
        }
    }

    @Override
    public void saveDraft(String text) {
        draft = text == null ? "" : text;
    }

    @Override
    public void getDraft(BoolNotifyCallback<String> callback) {
        if (callback != null) {
            // Answered at once from memory; a null callback is ignored.
            callback.success(draft);
        }
    }
}
