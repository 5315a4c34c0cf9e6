package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import push.impl.PushListener;
import push.receiver.PushIntentDispatcher;

/**
 * Receiver of the push SDK broadcasts (token and remote message); subclasses get them as
 * PushListener calls.
 */
public abstract class PushReceiver extends BroadcastReceiver implements PushListener {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushIntentDispatcher.dispatchPushIntent(context, intent, this);
    }
}
