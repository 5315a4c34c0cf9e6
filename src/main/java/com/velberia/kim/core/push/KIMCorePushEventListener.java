/*
 * Hooks for the push controller; returning true from the click method skips its default routing.
 */
package com.velberia.kim.core.push;

import android.content.Intent;

import push.impl.PushMessage;

public interface KIMCorePushEventListener {
	boolean onNotificationMessageClicked(KIMCorePushType type,Intent pushIntent);
	void onReceivedMessage(PushMessage pushMessage);
}
