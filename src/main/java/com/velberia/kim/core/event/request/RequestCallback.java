/*
 * Separates three outcomes: a typed result, a business error as CommonError, and a transport
 * failure as Throwable.
 */
package com.velberia.kim.core.event.request;

public interface RequestCallback<T> {

    /**
     * 请求网络成功
     */
    void onSuccess(T t);

    /**
     * 请求成功，但是业务返回错误
     */
    void onError(CommonError commonError);

    /**
     * 请求网络失败
     */
    void onError(Throwable t);
}
