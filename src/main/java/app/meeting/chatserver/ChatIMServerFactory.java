package app.meeting.chatserver;

import android.app.Application;

import androidx.lifecycle.LifecycleOwner;

import app.chat.callback.ChatIMBroadcastReceiver;
import cn.norvavio.yun.meetingsdk.aidl.IChatIMServer;
import im.server.IMServerImpl;

/**
 * Makes the binder the chat service hands its clients: the IM server over the IM core, telling
 * the service (its broadcaster) what to relay to them.
 */
public final class ChatIMServerFactory {
    private ChatIMServerFactory() {
    }

    public static IChatIMServer.Stub create(ChatIMBroadcastReceiver receiver, Application application, LifecycleOwner owner) {
        return new IMServerImpl(receiver, application, owner);
    }
}
