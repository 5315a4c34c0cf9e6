/*
 * Receives a chat's id together with its draft text.
 */
package com.velberia.kim.core.api.callback;

public interface OnDraftChangeListener {
    void onChanged(String chatId, String draft);
}
