/*
 * Registered for the connectivity-change broadcast, it asks NetUtil on each broadcast whether the
 * device is connected and passes that boolean to the listener, if one is set. Calling unregister
 * without an earlier register on that context throws, as Context.unregisterReceiver does for a
 * receiver it does not know.
 */
package cn.norvavio.yun.meetingsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.norvavio.yun.meetingbase.util.NetUtil;

/**
 * Tells its listener whether the device is online each time connectivity changes.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    public interface NetConnectChangeListener {
        void onReceive(boolean netConnected);
    }

    /**
     * Only one listener is held: setting another replaces it, and null silences the receiver.
     */
    private NetConnectChangeListener callback;

    public void setCallback(NetConnectChangeListener callback) {
        this.callback = callback;
    }

    @SuppressWarnings("deprecation")
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onReceive(NetUtil.isNetConnected(context));
        }
    }
}
