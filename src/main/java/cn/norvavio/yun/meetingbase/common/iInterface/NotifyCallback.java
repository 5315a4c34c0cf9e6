/*
 * failed has an empty default, so implementers may override only success.
 */
package cn.norvavio.yun.meetingbase.common.iInterface;

public interface NotifyCallback<T> {
    void success(T data);

    default void failed(String msg) {
    }
}
