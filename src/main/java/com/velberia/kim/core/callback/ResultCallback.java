/*
 * Generic callback that ends with either a typed result or a CommonError.
 */
package com.velberia.kim.core.callback;

import com.velberia.kim.core.event.request.CommonError;

/**
 * 通用回调
 */
public interface ResultCallback<T> {

    /**
     * 请求成功
     */
    void onSuccess(T data);

    /**
     * 请求失败
     */
    void onError(CommonError commonError);

    /**
     * The empty default makes this hook optional for implementers.
     */
    default void onProgressUpdate(T data, int progress) {
    }
}
