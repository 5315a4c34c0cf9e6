package com.velberia.kim.core.api.callback;

/** Status 0 connecting, 1 connected, 2 authorised, 3 disconnected. */
public interface OnConnectStatusListener {
    void change(int status);
}
