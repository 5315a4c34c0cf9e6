/*
 * One method reports both the outcome flag and the result value.
 */
package cn.norvavio.yun.meetingbase.common.iInterface;

public interface ResultNotifyCallback<T> {
    void result(boolean success, T result);
}
