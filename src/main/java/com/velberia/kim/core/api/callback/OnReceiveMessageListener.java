/*
 * Handed a received message already converted to a KIMCoreMessage.
 */
package com.velberia.kim.core.api.callback;

import com.velberia.kim.core.api.KIMCoreMessage;

public interface OnReceiveMessageListener {
    void onReceived(KIMCoreMessage message);
}
