/*
 * Single-method callback that hands a CommonError back to the caller.
 */
package com.velberia.kim.core.event.request;

public interface ErrorCallback {

    /**
     * 返回错误
     */
    void onError(CommonError commonError);
}
