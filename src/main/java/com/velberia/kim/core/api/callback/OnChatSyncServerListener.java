/*
 * Three sync callbacks taking no arguments: onStart, onPartSus and onFinish.
 */
package com.velberia.kim.core.api.callback;

public interface OnChatSyncServerListener {
    void onStart();

    void onPartSus();

    void onFinish();
}
