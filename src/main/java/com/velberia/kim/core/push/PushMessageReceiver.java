/*
 * Push SDK receiver that forwards each incoming message and each new token to the push controller
 * singleton. The controller relays messages to its listener and stores and syncs tokens.
 */
package com.velberia.kim.core.push;

import com.norvavio.woa.lib.wlog.WLog;
import com.norvavio.woa.sdk.push.PushToken;

import push.impl.PushMessage;
import push.PushReceiver;

public class PushMessageReceiver extends PushReceiver {
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceivedMessage(PushMessage pushMessage) {
		KIMCorePushController.getInstance().onReceivedMessage(pushMessage);
	}

	@Override
	public void onReceivedToken(PushToken token) {
		WLog.infoFiltered(TAG,"onReceivedToken: "+ token.type);
		KIMCorePushController.getInstance().onReceivedToken(token);
	}
}
