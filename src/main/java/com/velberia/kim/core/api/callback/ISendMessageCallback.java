package com.velberia.kim.core.api.callback;

import com.velberia.kim.core.api.ErrorCode;
import com.velberia.kim.core.api.KIMCoreMessage;

/** Send result: the stored message first, then the sent one or the error. */
public interface ISendMessageCallback {
    void onAttached(KIMCoreMessage message);

    void onSuss(KIMCoreMessage message);

    void onError(KIMCoreMessage message, ErrorCode errorCode);
}
