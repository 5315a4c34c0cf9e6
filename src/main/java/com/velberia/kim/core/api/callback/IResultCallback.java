package com.velberia.kim.core.api.callback;

import com.velberia.kim.core.api.ErrorCode;

/**
 * Result of an SDK call: the value, or the error that stopped it.
 */
public interface IResultCallback<T> {
    void onSuccess(T result);

    void onError(ErrorCode errorCode);
}
