package com.velberia.kim.core.api.callback;

import com.velberia.kim.core.api.ErrorCode;

/**
 * Outcome of an SDK operation that returns no value.
 */
public interface IOperationCallback {
    void onSuccess();

    void onError(ErrorCode errorCode);
}
