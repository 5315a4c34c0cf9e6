package com.syrotro.ecs.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast of a tapped notification (action com.syrotro.ecs.plugin.notification.CALLBACK) and hands
 * its payload to the module, which answers the JS callback kept for its groupId.
 */
public class NotificationCallbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationPayload payload = (NotificationPayload) intent.getSerializableExtra("INTENT_NOTIFICATION_PAYLOAD");
        if (payload != null) {
            NotificationModule.invokeCallback(payload);
        }
    }
}
